package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.utils.Utils;

/**
 * Starts a file download a page asked for (a link with a download response).
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Hands the download to the listener, or enqueues it with the system download manager into the
     * public Download folder.
     *
     * @return the system download's id, or -1 when the listener took it or it could not be enqueued
     */
    public static long downloadApk(String url, String contentDisposition, String mimeType, DownloadApkListener listener) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (listener != null) {
            listener.onDownloadApk(url, fileName, mimeType);
            return -1;
        }
        try {
            Context context = BaseApplication.getApplication();
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setMimeType(mimeType)
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            return manager.enqueue(request);
        } catch (Exception e) {
            Utils.logError(TAG, "download " + url + " failed", e);
            return -1;
        }
    }
}
