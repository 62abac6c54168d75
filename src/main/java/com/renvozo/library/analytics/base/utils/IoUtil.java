package com.renvozo.library.analytics.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small text files of the SDK (gid, token caches): read and written whole, up to a size limit.
 */
public final class IoUtil {
    private IoUtil() {
    }

    /** The file's text, at most maxBytes of it; "" when it is missing or unreadable. */
    public static String readString(File file, int maxBytes) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[maxBytes];
            int total = 0;
            int n;
            while (total < maxBytes && (n = in.read(buf, total, maxBytes - total)) > 0) {
                total += n;
            }
            return new String(buf, 0, total, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes text (null as "") in place of the file's content; longer text is cut at maxBytes. */
    public static boolean writeString(File file, String text, int maxBytes) {
        byte[] data = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        int len = Math.min(data.length, maxBytes);
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(data, 0, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole file's text (mapped, not copied through a stream); "" when it is missing. */
    public static String mmapGetFileString(File file) {
        if (file == null || !file.isFile() || file.length() == 0) {
            return "";
        }
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "r");
             java.nio.channels.FileChannel ch = raf.getChannel()) {
            java.nio.MappedByteBuffer buf = ch.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0, ch.size());
            byte[] data = new byte[buf.remaining()];
            buf.get(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeFileString(File file, String text) {
        return writeString(file, text, Integer.MAX_VALUE);
    }

    public static void closeQuietly(java.io.Closeable... closeables) {
        for (java.io.Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
