/*
 * Offers one lazily created shared instance, returned by getInstance, with cipher helpers.
 * decryptFromBase64 decodes Base64 text and gets plaintext bytes from decryptBytes, which derives
 * a DES key from the key string via generateDesKey and hands both to decryptWithKey;
 * decryptFromBase64 then reads those bytes as UTF-8. encryptByPublicKey rebuilds an RSA public key
 * from Base64 X.509 bytes and encrypts the input chunk by chunk into one output array.
 * removeMatches applies a compiled pattern to a string and returns the result.
 */
package com.dalvomex.common.utils

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * 加密解密工具
 */
class CodecUtils private constructor() {
    companion object {
        private const val UTF_8_NAME = "UTF-8"
        val sInstance by lazy {
            CodecUtils()
        }

        fun getInstance() = sInstance
    }
    /**
     * RSA算法名称
     */
    private val algorithm = "RSA"

    /**
     * 默认的密码转换算法
     */
    private val defaultTransform = ""


    /**
     * RSA公钥名称
     */
    private val publicKeyName = "RSAPublicKey"


    /**
     * RSA私钥名称
     */
    private val privateKeyName = "RSAPrivateKey"

    // RSA最大加密明文大小
    private val maxEncryptBlockSize = 117
    // RSA最大解密密文大小
    private val maxDecryptBlockSize = 128


    fun decryptFromBase64(dataBase64: String, key: String): String {
        val src = Base64.decode(dataBase64, Base64.NO_WRAP)
        return String(decryptBytes(src, key), Charsets.UTF_8)
    }


    private fun decryptBytes(buf: ByteArray, key: String): ByteArray {
        return decryptWithKey(buf, generateDesKey(key), "")
    }

    private fun decryptWithKey(buf: ByteArray, key: Key, transformation: String): ByteArray {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, key)
        return cipher.doFinal(buf)
    }

    fun generateDesKey(strKey: String): SecretKey {
        val rawKeyData = strKey.toByteArray(Charsets.UTF_8)
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
        // fewer than 8 are given, so short keys fail here rather than in the cipher.
        val dks = DESKeySpec(rawKeyData)
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val key = keyFactory.generateSecret(dks)
        return key
    }


    fun removeMatches(s: String?): String {
        var tempS = ""
        // A null input returns an empty string without compiling the pattern.
        if (s != null) {
            val pn = Pattern.compile("")
            val mn = pn.matcher(s)
            tempS = mn.replaceAll("")
        }
        return tempS
    }


    /**
     * 用字符串公钥分段加密数据
     *
     * @param data 待加密的数据
     * @param publicKey Base64编码的公钥
     * @return 加密后的数据
     */
    fun encryptByPublicKey(data: ByteArray, publicKey: String): ByteArray {
        val temp = Base64.decode(publicKey, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(temp)
        val keyFactory = KeyFactory.getInstance(algorithm)
        val key: PublicKey = keyFactory.generatePublic(x509KeySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val datas: Int = data.size

        val out_stream = ByteArrayOutputStream()
        var offSet = 0
        var block: ByteArray
        var i = 0

        // 按最大加密明文大小分段加密
        while (datas - offSet > 0) {
            // With 117-byte chunks, a 300-byte input is encrypted as bytes 0-116, 117-233 and the
            // last 66 from 234, giving three ciphertext blocks; 117 is the 128-byte decrypt block
            // size minus the 11 bytes PKCS#1 padding reserves.
            block = if (datas - offSet > maxEncryptBlockSize) {
                cipher.doFinal(data, offSet, maxEncryptBlockSize)
            } else {
                cipher.doFinal(data, offSet, datas - offSet)
            }
            out_stream.write(block, 0, block.size)
            i++
            offSet = i * maxEncryptBlockSize
        }
        val out = out_stream.toByteArray()
        out_stream.close()
        return out
    }
}
