/*
 * Counts the installed packages at each process event and puts the count as "app_count" into every
 * collected event's params while the app-list switch is on. onProcessEvent writes the count to a
 * volatile field and collect reads it from there.
 */
package com.renvozo.library.analytics.sdk.collection;

import android.content.pm.PackageManager;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.base.observer.ObserverAtom;
import com.renvozo.library.analytics.base.observer.ProcessObserver;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.util.Map;

/**
 * With the app-list switch on, how many apps are installed (read at the process's start) goes
 * with every event.
 */
public class AppsCreator implements Collector, ProcessObserver {
    /**
     * -1 means no count: none read yet, or at the last process event the switch was off or the
     * context was missing.
     */
    private volatile int appCount = -1;

    @Override
    public void onProcessEvent(ObserverAtom<String> param) {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null || !tc.isSwitchOn(Switcher.APP_LIST)) {
            appCount = -1;
            return;
        }
        PackageManager pm = tc.getContext().getPackageManager();
        appCount = pm.getInstalledPackages(0).size();
    }

    @Override
    public void collect(Map<String, String> params) {
        TeemoContext tc = TeemoContext.getInstance();
        // The switch is checked again here, so turning it off stops the param at once even with a
        // count cached. Turning it on adds the param only after the next process event.
        if (appCount >= 0 && tc != null && tc.isSwitchOn(Switcher.APP_LIST)) {
            params.put("app_count", String.valueOf(appCount));
        }
    }
}
