/*
 * File helpers that answer false instead of throwing when given a null path or file in the checks
 * and deletes. deleteFile removes only plain files. deleteDirectory empties a tree depth first.
 * writeStringToFile creates missing parent directories before replacing the file's contents with
 * UTF-8 bytes.
 */
package com.renvozo.library.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File checks, deletion and writing.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes what the directory holds, and the directory itself when deleteSelf is set. */
    public static boolean deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child, true);
                } else {
                    child.delete();
                }
            }
        }
        // The results of deleting children are ignored. When deleteSelf is set, the result only
        // tells whether dir itself was removed, which fails if anything is left inside; otherwise
        // the result is true.
        return !deleteSelf || dir.delete();
    }

    public static boolean writeStringToFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so its old contents are replaced rather
            // than appended to.
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }
}
