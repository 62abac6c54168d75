package com.renvozo.library.abtesting;

/**
 * The app's listener of the A/B codes.
 */
public interface ABTestingCallback {
    /** The codes JSON changed (all codes). */
    void onCodesChanged(String codes);

    /** A codes request ended; codes is the JSON after it. */
    void onRequestFinished(boolean success, String codes);
}
