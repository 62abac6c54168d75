package com.renvozo.library.analytics.sdk.content;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.TeemoConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running analytics setup of this process, made once by Teemo's start.
 */
public class TeemoContext extends TeemoConfig {
    public static final String SDK_VERSION_NAME = "6.11.0";

    private static volatile TeemoContext instance;

    private final Context context;
    private final String appKey;
    private final boolean testEnvironment;
    private final boolean mainProcess;
    private volatile boolean initialized;
    private final Map<String, String> globalParams = new ConcurrentHashMap<>();
    private final Map<String, IContentProviderPlugin> providerActions = new ConcurrentHashMap<>();

    protected TeemoContext(Context context, String appKey, boolean testEnvironment, boolean mainProcess) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
        this.testEnvironment = testEnvironment;
        this.mainProcess = mainProcess;
    }

    @Nullable
    public static TeemoContext instance() {
        return instance;
    }

    @Nullable
    public static TeemoContext getInstance() {
        return instance;
    }

    /** Makes this process's context; a second call keeps the first one. */
    public static synchronized TeemoContext create(Context context, String appKey, boolean testEnvironment,
                                                   boolean mainProcess) {
        if (instance == null) {
            instance = new TeemoContext(context, appKey, testEnvironment, mainProcess);
        }
        return instance;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public boolean isTestEnvironment() {
        return testEnvironment;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public void markInitialized() {
        initialized = true;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    public void putGlobalParams(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null) continue;
            if (e.getValue() == null) {
                globalParams.remove(e.getKey());
            } else {
                globalParams.put(e.getKey(), e.getValue());
            }
        }
    }

    public Map<String, String> getGlobalParams() {
        return Collections.unmodifiableMap(new HashMap<>(globalParams));
    }

    /** Registers a plugin for the provider methods it handles. */
    public void registerProviderAction(String method, IContentProviderPlugin plugin) {
        providerActions.put(method, plugin);
    }

    @Nullable
    public IContentProviderPlugin getProviderAction(String method) {
        return providerActions.get(method);
    }

    /**
     * Answers calls made to the analytics content provider from other processes.
     */
    public interface IContentProviderPlugin {
        Bundle call(TeemoContext teemoContext, @NonNull String method, @Nullable String arg, @Nullable Bundle extras);

        void registerActions(@NonNull TeemoContext teemoContext);

        default void attach(@NonNull TeemoContext teemoContext) {
            registerActions(teemoContext);
        }
    }
}
