package com.renvozo.library.analytics.base.observer;

import com.renvozo.library.analytics.base.content.Switcher;

/**
 * Told when a data switch is turned on or off.
 */
public interface SwitchObserver {
    void onSwitchChanged(Switcher switcher, boolean on);
}
