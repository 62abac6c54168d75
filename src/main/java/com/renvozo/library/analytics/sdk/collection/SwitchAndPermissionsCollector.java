/*
 * Keeps the set of switches reported off through onSwitchChanged and writes their names,
 * comma-separated, as "switches_off" into each event's params. Both methods lock the instance
 * because the EnumSet is not thread-safe.
 */
package com.renvozo.library.analytics.sdk.collection;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.base.observer.SwitchObserver;

import java.util.EnumSet;
import java.util.Map;

/**
 * The data switches turned off (by the app or the cloud) go with every event.
 */
public class SwitchAndPermissionsCollector implements SwitchObserver, Collector {
    /**
     * The set starts empty, so every switch counts as on until a change is reported.
     */
    private final EnumSet<Switcher> off = EnumSet.noneOf(Switcher.class);

    @Override
    public synchronized void onSwitchChanged(Switcher switcher, boolean on) {
        if (on) {
            off.remove(switcher);
        } else {
            off.add(switcher);
        }
    }

    @Override
    public synchronized void collect(Map<String, String> params) {
        // When every switch is on, the key is left out entirely.
        if (off.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // EnumSet iterates in the enum's declaration order, so the names come out in the same
        // order whichever switch was turned off first.
        for (Switcher s : off) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s.getName());
        }
        params.put("switches_off", sb.toString());
    }
}
