/*
 * Converts between bytes and Base64 text with Android's Base64. Output uses NO_WRAP, so encoded
 * strings have no line breaks; input uses DEFAULT, which accepts them. encodeFile reads the whole
 * file into memory in 8 KB chunks before encoding.
 */
package com.renvozo.webview.utils;

import android.util.Base64;

import com.renvozo.library.util.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 without line breaks, as the page reads it.
 */
public class Base64Util {

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeFile(String path) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return encodeBytes(out.toByteArray());
        } finally {
            // Runs even when reading throws; in is still null if the file could not be opened.
            StreamUtils.closeQuietly(in);
        }
    }

    public static byte[] decode(String base64) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
