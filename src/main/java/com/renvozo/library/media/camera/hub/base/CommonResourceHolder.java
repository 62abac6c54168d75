/*
 * Process-wide singleton that stores one shared hub resource under a fixed key in a small map. The
 * resource is returned only when the given bundle contains that key, and clearResource removes it.
 */
package com.renvozo.library.media.camera.hub.base;

import android.os.Bundle;

import com.renvozo.library.media.camera.hub.MTHubCommonResource;

import java.util.HashMap;

/**
 * 保存 hub 之间共享的通用资源
 */
public final class CommonResourceHolder {

    public static volatile CommonResourceHolder instance;

    static final String COMMON_RESOURCE_KEY = "common_resource";


    public final HashMap<String, MTHubCommonResource> mResources = new HashMap<>(4);

    /**
     * 获取当前绑定的资源
     */
    public final Object getResource(Bundle bundle) {
        // A null bundle, or one saved without the key, yields null even when a resource is stored;
        // this method only reads the map.
        if (bundle != null && bundle.containsKey(COMMON_RESOURCE_KEY)) {
            return mResources.get(COMMON_RESOURCE_KEY);
        } else {
            return null;
        }
    }

    /**
     * 尝试释放资源
     */
    public final void clearResource() {
        mResources.remove(COMMON_RESOURCE_KEY);
    }

    /**
     * 获取当前单例
     */
    public static CommonResourceHolder getInstance() {
        if (instance == null) {
            instance = new CommonResourceHolder();
        }
        return instance;
    }
}
