/*
 * Static helpers for the web container, with no state beyond one MIME constant. Logging goes to
 * Debug: verbose and debug output is dropped unless CommonWebView.isWriteLog() is on, while info,
 * warn and error are always passed on. The other helpers read the system locale, the package
 * manager, the file system and the video listener held by MTAppCommandScriptManager. They answer
 * questions about the app, downloads and files, and open market pages.
 */
package com.renvozo.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.ui.widgets.MTToast;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTAppCommandScriptManager;

import java.io.File;
import java.util.Locale;

/**
 * Logging, permission, file and app helpers of the web container.
 */
public class Utils {
    /**
     * isApkFile compares this with the download's MIME type, ignoring case, before it falls back
     * to the guessed file name.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static void verbose(String tag, String msg) {
        if (CommonWebView.isWriteLog()) {
            Debug.verbose(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (CommonWebView.isWriteLog()) {
            Debug.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Debug.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Debug.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Debug.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Debug.error(tag, msg, e);
    }

    /**
     * log and logDebug go through debug, so they are silenced with it when writing logs is off;
     * logInfo, logWarn and logError are never gated here.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void showToast(CharSequence text) {
        MTToast.show(text);
    }

    /**
     * A null context counts as not granted and never reaches ContextCompat.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The app's label, or its package name when it has none.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // loadLabel can give an empty label; the package name is returned then.
        return TextUtils.isEmpty(label) ? context.getPackageName() : label.toString();
    }

    /**
     * Language tag for the page, e.g. "zh-Hans", "zh-Hant" or "en".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only Chinese is split by script: an explicit Hant script, or a TW, HK or MO region,
        // gives zh-Hant, and any other zh locale, such as zh_CN or zh alone, gives zh-Hans. Other
        // languages return the bare code, so en_US gives en.
        if ("zh".equals(language)) {
            String script = locale.getScript();
            String country = locale.getCountry();
            if ("Hant".equals(script) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "zh-Hant";
            }
            return "zh-Hans";
        }
        return language;
    }

    /**
     * What the web view adds to the system user agent: the container's version, the app's package and
     * version, and the page language.
     */
    public static String getUserAgentSuffix(Context context, String language) {
        // Example: package com.a.b at version 1.2 with language zh-Hans gives "CommonWebView/4.9.9
        // com.a.b/1.2 Language/zh-Hans"; the container version is fixed in this string.
        return "CommonWebView/4.9.9 " + context.getPackageName() + "/" + AppUtils.getAppVersionName()
                + " Language/" + language;
    }

    public static boolean isApkFile(String url, String contentDisposition, String mimeType) {
        if (APK_MIME.equalsIgnoreCase(mimeType)) {
            return true;
        }
        // When the MIME type does not say APK, the name URLUtil derives from the URL and
        // Content-Disposition decides; lower-casing with Locale.US makes ".APK" match whatever the
        // device locale is.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        return name != null && name.toLowerCase(Locale.US).endsWith(".apk");
    }

    /**
     * True when the path is a file this process can read.
     */
    public static boolean isReadable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // isFile rules out directories, so a readable folder still gives false.
        return file.isFile() && file.canRead();
    }

    /**
     * Sums file lengths recursively. A plain file gives its own length, a null or missing file
     * gives 0, and a directory whose listFiles returns null adds nothing.
     */
    public static long getDirectorySize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /**
     * Saves a frame of the video as a JPEG and returns its path, or null when no frame could be read.
     * Blocks while the frame is decoded: call it off the main thread.
     */
    @Nullable
    public static String getVideoThumbPath(CommonWebView webView, String videoPath) {
        try {
            // Any exception thrown while the frame is read or saved is logged and gives null, the
            // same result as a missing frame.
            Bitmap frame = MTAppCommandScriptManager.INSTANCE.getVideoListener().getVideoFrame(webView, videoPath);
            if (frame == null) {
                return null;
            }
            return BitmapKTXKt.saveBitmapToFile(frame, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            logError("CommonWebView", e.toString(), e);
            return null;
        }
    }

    /**
     * Opens the app's page in the first installed supported market, or in any app that takes a market
     * link. False when nothing could open it.
     */
    public static boolean openAppMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        PackageManager pm = context.getPackageManager();
        // Markets are tried in the order CommonWebView lists them; getPackageInfo throws for a
        // package that is not installed, and that market is skipped.
        for (String market : CommonWebView.getSupportAppMarketPackageNames()) {
            try {
                pm.getPackageInfo(market, 0);
            } catch (Exception e) {
                continue;
            }
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(market).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                logWarn("CommonWebView", e.toString());
            }
        }
        // Reached when no listed market is installed or none could start. The market link then
        // goes to any app that claims it, and false comes back only if none does.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            logWarn("CommonWebView", e.toString());
            return false;
        }
    }
}
