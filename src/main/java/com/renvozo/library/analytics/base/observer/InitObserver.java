package com.renvozo.library.analytics.base.observer;

import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * Told once the SDK's context is initialized.
 */
public interface InitObserver {
    void onInitialized(TeemoContext context);
}
