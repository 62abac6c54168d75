package com.renvozo.webview.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for the web container's files: a stable MD5 name for a URL or a content item, and fresh paths
 * for captured images.
 */
public class FileNameGenerator {

    private static String sProviderAuthority;

    public static void setProviderAuthority(String authority) {
        sProviderAuthority = authority;
    }

    /**
     * The FileProvider authority set by the app, or "<package>.fileprovider" when none was set.
     */
    public static String getProviderAuthority(Context context) {
        if (!TextUtils.isEmpty(sProviderAuthority)) {
            return sProviderAuthority;
        }
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * The lower-case MD5 hex of the text, so one URL always gets one name. A null text is hashed as "".
     */
    public static String generate(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text == null ? 0 : text.hashCode());
        }
    }

    /**
     * A name for a picked content item: the MD5 of its URI with its display name and size, so a changed
     * item gets a new name. Null when the URI is null.
     */
    @Nullable
    public static String generate(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        StringBuilder key = new StringBuilder(uri.toString());
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    key.append('|').append(cursor.getString(0)).append('|').append(cursor.getLong(1));
                }
            } catch (Exception e) {
                Utils.logWarn("FileNameGenerator", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            key.append('|').append(file.length()).append('|').append(file.lastModified());
        }
        return generate(key.toString());
    }

    /**
     * A new path for a captured image in the app's pictures folder, which is created when missing.
     */
    public static String generateImagePath() {
        Context context = BaseApplication.getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }
}
