/*
 * Puts the network type as "network" into each event while the Wi-Fi switch is on. The flag is
 * first read from the context at init and then follows switch changes. collect also needs a live
 * context, which it passes to getNetworkTypeIfAllowed.
 */
package com.renvozo.library.analytics.sdk.collection;

import android.content.Context;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.base.observer.SwitchObserver;
import com.renvozo.library.analytics.base.utils.DeviceUtil;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.util.Map;

/**
 * With the Wi-Fi switch on, the network type goes with every event.
 */
public class WifiCollector implements InitObserver, SwitchObserver, Collector {
    private final Context context;
    /**
     * False until onInitialized runs, so events collected before init carry no network param.
     */
    private volatile boolean on;

    public WifiCollector(Context context) {
        this.context = context;
    }

    @Override
    public void onInitialized(TeemoContext tc) {
        on = tc.isSwitchOn(Switcher.WIFI);
    }

    @Override
    public void onSwitchChanged(Switcher switcher, boolean on) {
        // Changes to other switches are ignored.
        if (switcher == Switcher.WIFI) {
            this.on = on;
        }
    }

    @Override
    public void collect(Map<String, String> params) {
        TeemoContext tc = TeemoContext.getInstance();
        if (on && tc != null) {
            params.put("network", String.valueOf(DeviceUtil.NetworkUtil.getNetworkTypeIfAllowed(context, "", tc)));
        }
    }
}
