/*
 * HMAC-SHA1 signing and Base64 encoding helpers built on javax.crypto and android.util.Base64.
 */
package cn.velrovo.utilscore.util;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static byte[] hmacSha1(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked security exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 without line breaks.
     */
    public static String base64Encode(byte[] data) {
        // A 20-byte HMAC-SHA1 output encodes to 28 characters, one of them '=' padding.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
