/*
 * Produces MD5 digests as 32 lowercase hex characters, optionally keyed by a secret that is fed to
 * the digest ahead of the text.
 */
package com.dranevex.qxh.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    // MD5
    public static String md5(String text) {
        return md5(text, null);
    }

    public static String md5(String text, String secretKey) {
        StringBuffer buffer = new StringBuffer("");
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bts = text.getBytes();
            if (secretKey != null) {
                // Updating with the key first makes the result the MD5 of the key bytes followed
                // by the text bytes; both use the platform default charset.
                digest.update(secretKey.getBytes());
            }
            digest.update(bts);
            byte[] temp = digest.digest();
            int len = 0;
            for (int offset = 0; offset < temp.length; offset++) {
                len = temp[offset];
                // Java bytes are signed, so -1 becomes 255 here. Values below 16 get a leading
                // "0", so byte 10 prints as "0a" and every byte yields two digits.
                if (len < 0) {
                    len += 256;
                }
                if (len < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(len));
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the still-empty buffer is returned.
            e.printStackTrace();
        }
        return buffer.toString();
    }

}
