// Stand-in for the native player SDK's downloader hook: it may put a data source behind its own
// download (a local URL) before the player prepares it.
package com.renvozo.mtplayer;

public interface IDownloader {
    interface DownloaderCallback {
    }

    /** The data source the player should open instead of source. */
    String prepare(String source, DownloaderCallback callback);

    /** Whether the player may prepare now (false: the downloader calls prepare again later). */
    boolean isReady();

    void stop();
}
