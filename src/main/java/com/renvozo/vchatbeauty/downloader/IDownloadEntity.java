package com.renvozo.vchatbeauty.downloader;

/**
 * Something the downloaders fetch: its url, where it is saved, its key and its state
 * (0 not downloaded, 1 done, 2 downloading, 3 paused, 5 waiting, -1 failed) and progress.
 */
public interface IDownloadEntity {

    String getId();

    /** Identifies one download of this entity (its version included). */
    String getUniqueKey();

    String getDownloadUrl();

    String getAbsoluteSavePath();

    int getDownloadState();

    void setDownloadState(int state);

    /** The state that the downloaders act on (by default the download state). */
    default int getCommonDownloadState() {
        return getDownloadState();
    }

    int getDownloadProgress();

    void setDownloadProgress(int progress);

    /** Whether the saved files are complete and usable. */
    boolean isFileLegal();

    /** Takes the download state of another instance of the same entity. */
    void syncDownloadState(IDownloadEntity entity);
}
