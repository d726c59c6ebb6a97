/*
 * Hashes text to a lowercase hex MD5 string.
 */
package cn.velrovo.utilscore.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtils {
    private EncryptUtils() {
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制；null 返回 ""
     */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift drops sign bits: byte 0xAB is -85, (-85 >> 4) & 0xF is
                // 10 and gives 'a', then 0xB gives 'b'. Both nibbles are always written, so 0x05
                // stays "05".
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
