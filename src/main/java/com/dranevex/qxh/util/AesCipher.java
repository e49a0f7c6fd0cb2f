/*
 * Encrypts and decrypts strings with AES, using a key derived from the MD5 hex of a passphrase
 * through keyBytes and hexToBytes. In "A2" mode both directions use AES/CBC/PKCS5Padding with the
 * same fixed iv array, so text encrypted here decrypts only with the same passphrase. Any other
 * mode string uses the provider's default AES transformation with no IV. Results travel as Base64,
 * and failures inside the cipher path are printed and give null.
 */
package com.dranevex.qxh.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public class AesCipher {

    private static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//16字节的全零IV

    /**
     * 使用AES进行加密（默认模式为A2）
     *
     * @param content 原始字符串
     * @param keycode 密钥，取其MD5作为AES密钥
     * @return 返回采用AES加密算法得到的base64编码的密文
     */
    public static String encrypt(String content, String keycode) {
        return encryptWithMode(content, keycode, "A2");
    }

    /**
     * 使用AES进行加密
     *
     * @param content 原始字符串
     * @param keycode 密钥，取其MD5作为AES密钥
     * @param mode 为"A2"时使用CBC模式，否则使用AES默认模式
     * @return 返回采用AES加密算法得到的base64编码的密文，失败时返回null
     */
    public static String encryptWithMode(String content, String keycode, String mode) {
        String result = null;
        try {
            byte[] bKey = keyBytes(keycode);
            SecretKeySpec key = new SecretKeySpec(bKey, "AES");
            String algorithm = mode.equalsIgnoreCase("A2") ? "AES/CBC/PKCS5Padding" : "AES";
            Cipher cipher = Cipher.getInstance(algorithm);
            byte[] byteContent = content.getBytes("utf-8");
            if (mode.equalsIgnoreCase("A2")) {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            result = Base64.encodeToString(cipher.doFinal(byteContent), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static byte[] keyBytes(String keycode) {
        // The key length follows the hex length: a 32-character MD5 digest yields 16 bytes, which
        // is an AES-128 key.
        return hexToBytes(Md5Utils.md5(keycode));
    }

    private static byte[] decryptBytes(byte[] cipherBytes, String keycode, String mode) {
        byte[] decrypted = null;
        try {
            byte[] bKey = keyBytes(keycode);
            SecretKeySpec key = new SecretKeySpec(bKey, "AES");
            String algorithm = mode.equalsIgnoreCase("A2") ? "AES/CBC/PKCS5Padding" : "AES";
            Cipher cipher = Cipher.getInstance(algorithm);
            if (mode.equalsIgnoreCase("A2")) {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }
            decrypted = cipher.doFinal(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    /**
     * @param enctext base64编码的密文
     * @param keycode 密钥，取其MD5作为AES密钥
     * @return 解密后的字符串，失败时返回null
     */
    public static String decrypt(String enctext, String keycode) {
        // Literal two-character backslash-n sequences become spaces before Base64 decoding. Only
        // "A2" decryption is offered, and a null enctext throws here because this line is outside
        // any try.
        String datastr = enctext.contains("\\n") ? enctext.replaceAll("\\\\n", " ") : enctext;
        byte[] decrypted = decryptBytes(Base64.decode(datastr, Base64.DEFAULT), keycode, "A2");
        // The bytes become a String using the platform default charset.
        return (decrypted != null) ? new String(decrypted) : null;
    }

    /**
     * Each pair of hex digits makes one byte: "a3" gives (10 << 4) + 3 = 163, stored as -93. The
     * string must have even length, or charAt(i + 1) throws, and when called through keyBytes that
     * exception is caught by the callers' try blocks.
     */
    private static byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return bytes;
    }
}
