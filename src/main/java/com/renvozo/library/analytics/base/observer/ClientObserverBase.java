package com.renvozo.library.analytics.base.observer;

import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * Told when the SDK's client (the app's entry to it) is set up.
 */
public interface ClientObserverBase {
    void onClientReady(TeemoContext context);
}
