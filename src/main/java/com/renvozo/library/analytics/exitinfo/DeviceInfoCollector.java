/*
 * Reads brand, model and OS version once at init and adds them to each parameter map it is given.
 */
package com.renvozo.library.analytics.exitinfo;

import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.base.utils.DeviceUtil;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.util.Map;

/**
 * The device's brand, model and OS version, read at init, go with every event.
 */
public class DeviceInfoCollector implements InitObserver, Collector {
    /**
     * These stay empty until onInitialized runs, so events collected earlier still carry the three
     * keys with empty values.
     */
    private volatile String brand = "";
    private volatile String model = "";
    private volatile String osVersion = "";

    @Override
    public void onInitialized(TeemoContext context) {
        // String.valueOf stores the text "null" if a getter yields a null object.
        brand = String.valueOf(DeviceUtil.HardwareUtil.getBrand(context));
        model = String.valueOf(DeviceUtil.HardwareUtil.getModel(context));
        osVersion = String.valueOf(DeviceUtil.HardwareUtil.getOsVersion(context));
    }

    @Override
    public void collect(Map<String, String> params) {
        params.put("device_brand", brand);
        params.put("device_model", model);
        params.put("os_version", osVersion);
    }
}
