package com.renvozo.webview.download;

/**
 * Lets the host take a page's file download; without one the system download manager does it.
 */
public interface DownloadApkListener {
    void onDownloadApk(String url, String fileName, String mimeType);
}
