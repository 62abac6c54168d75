/*
 * Stream helpers with different ownership rules. copyStream always closes both streams, even on
 * failure or when one of them is null. readString leaves its stream open for the caller.
 * closeQuietly swallows any exception thrown by close.
 */
package com.renvozo.library.util.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying, reading and closing of streams.
 */
public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** Copies everything from in to out and closes both; false when either is missing or fails. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            closeQuietly(in);
            closeQuietly(out);
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream. The count may be smaller than the
            // buffer, so only that many bytes are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** The whole stream as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        // Decoding happens once at the end, so a multi-byte UTF-8 character split across two
        // 8192-byte reads still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
