/*
 * Tracks the web views currently attached to a window as weak references, so the list alone never
 * keeps a view in memory. Attach and detach share one lock.
 */
package com.renvozo.webview.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the web views that are on screen (attached to a window).
 */
public class MTWebViewManager {
    private static final MTWebViewManager INSTANCE = new MTWebViewManager();

    private final List<WeakReference<CommonWebView>> webViews = new ArrayList<>();

    public static MTWebViewManager getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(CommonWebView webView) {
        // Removes any earlier entry for the view first, so each view is listed at most once.
        detach(webView);
        webViews.add(new WeakReference<>(webView));
    }

    public synchronized void detach(CommonWebView webView) {
        Iterator<WeakReference<CommonWebView>> iterator = webViews.iterator();
        while (iterator.hasNext()) {
            CommonWebView view = iterator.next().get();
            // Also prunes entries whose view has already been garbage-collected.
            if (view == null || view == webView) {
                iterator.remove();
            }
        }
    }
}
