/*
 * Gzips a string's UTF-8 bytes and returns the compressed bytes carried in a String.
 */
package com.dranevex.qxh.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    // use gzip to compress input string
    public static String gzipCompress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("utf-8"));
        // Closing writes the gzip trailer; reading out before this would give incomplete data.
        gzip.close();
        // ISO-8859-1 maps each byte to one char from 0 to 255, so getBytes("iso-8859-1") recovers
        // the exact gzip bytes.
        return out.toString("iso-8859-1");
    }
}
