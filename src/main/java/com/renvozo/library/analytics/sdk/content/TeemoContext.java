/*
 * Holds the process-wide analytics state as one singleton. It keeps the app key and environment,
 * privacy controls and data switches (stored as sets of what is off), global params,
 * content-provider plugins, sensitive-data rules, lazily built storage, and the observer center
 * that carries switch and state changes out. create builds the instance once under the class lock.
 * Builder goes through create, then sets the gid provider and callback on whichever instance
 * create returns. A switch change that actually alters the set is dispatched to observers after
 * the lock is released.
 */
package com.renvozo.library.analytics.sdk.content;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.base.content.TeemoConfig;
import com.renvozo.library.analytics.base.storage.StorageManager;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running analytics setup of this process, made once by Teemo's start.
 */
public class TeemoContext extends TeemoConfig {
    public static final String SDK_VERSION_NAME = "6.11.0";

    /**
     * volatile, so getInstance, which takes no lock, sees the instance that create publishes.
     */
    private static volatile TeemoContext instance;

    private final Context context;
    private final String appKey;
    private final boolean testEnvironment;
    private final boolean mainProcess;
    /**
     * Set only by markInitialized and never reset here.
     */
    private volatile boolean initialized;
    private final Map<String, String> globalParams = new ConcurrentHashMap<>();
    /**
     * Keyed by provider method name.
     */
    private final Map<String, IContentProviderPlugin> providerActions = new ConcurrentHashMap<>();
    /**
     * Both sets record what is off: a control or switch missing from its set counts as on, so
     * everything starts on. Access goes through this instance's lock.
     */
    private final EnumSet<PrivacyControl> privacyOff = EnumSet.noneOf(PrivacyControl.class);
    private final EnumSet<Switcher> switchesOff = EnumSet.noneOf(Switcher.class);
    private volatile boolean refreshBlocked;
    private volatile boolean basicMode;
    private final Map<SensitiveData, SensitiveDataControl> sensitiveControls = new ConcurrentHashMap<>();
    private volatile StorageManager storageManager;
    private final com.renvozo.library.analytics.base.observer.ObserverCenter observerCenter =
            new com.renvozo.library.analytics.base.observer.ObserverCenter();
    /**
     * Set by Builder after create, and read without a lock.
     */
    private volatile com.renvozo.library.analytics.base.contract.Gid.GidProvider gidProvider;
    private volatile com.renvozo.library.analytics.base.contract.Gid.GidChangedCallback gidChangedCallback;

    protected TeemoContext(Context context, String appKey, boolean testEnvironment, boolean mainProcess) {
        // The application context is kept when there is one, so the singleton does not hold a
        // short-lived context. When getApplicationContext returns null, the given context is kept.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
        this.testEnvironment = testEnvironment;
        this.mainProcess = mainProcess;
    }

    /** Null before Teemo's start. */
    public static TeemoContext instance() {
        return instance;
    }

    public static TeemoContext getInstance() {
        return instance;
    }

    /** Makes this process's context; a second call keeps the first one. */
    public static synchronized TeemoContext create(Context context, String appKey, boolean testEnvironment,
                                                   boolean mainProcess) {
        // A second call with other arguments returns the first instance unchanged; for example, a
        // different appKey has no effect.
        if (instance == null) {
            instance = new TeemoContext(context, appKey, testEnvironment, mainProcess);
        }
        return instance;
    }

    /** Used by Teemo's reset for tests only. */
    public static synchronized void clearInstance() {
        instance = null;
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

    @Override
    public synchronized boolean isPrivacyControlOn(PrivacyControl control) {
        return !privacyOff.contains(control);
    }

    public synchronized void setPrivacyControl(PrivacyControl control, boolean on) {
        if (on) {
            privacyOff.remove(control);
        } else {
            privacyOff.add(control);
        }
    }

    @Override
    public synchronized boolean isSwitchOn(Switcher switcher) {
        return !switchesOff.contains(switcher);
    }

    /** Turns the switches on; persist: the app's own choice (not a cloud setting). */
    public void enableSwitchers(boolean persist, Switcher... switchers) {
        setSwitches(true, switchers);
    }

    public void disableSwitchers(boolean persist, Switcher... switchers) {
        setSwitches(false, switchers);
    }

    /**
     * Each switch is changed under the lock, but dispatchSwitch runs after the lock is released,
     * so observers run without this instance's lock held.
     */
    private void setSwitches(boolean on, Switcher... switchers) {
        for (Switcher s : switchers) {
            boolean changed;
            synchronized (this) {
                // remove and add return true only when the set actually changed. So disabling WIFI
                // twice dispatches a single change, and enabling a switch that is already on
                // dispatches nothing.
                changed = on ? switchesOff.remove(s) : switchesOff.add(s);
            }
            if (changed) {
                observerCenter.dispatchSwitch(s, on);
            }
        }
    }

    /** Tells the observers to read the context's settings again. */
    public void refreshParams() {
        observerCenter.dispatchState("refresh", true);
    }

    public com.renvozo.library.analytics.base.observer.ObserverCenter getObserverCenter() {
        return observerCenter;
    }

    public com.renvozo.library.analytics.base.contract.Gid.GidProvider getGidProvider() {
        return gidProvider;
    }

    public com.renvozo.library.analytics.base.contract.Gid.GidChangedCallback getGidChangedCallback() {
        return gidChangedCallback;
    }

    /**
     * Makes the process's context (once; see create) with its gid provider and callback.
     */
    public static class Builder {
        private final Context context;
        private final String appKey;
        private final boolean testEnvironment;
        private boolean mainProcess;
        private com.renvozo.library.analytics.base.contract.Gid.GidProvider gidProvider;
        private com.renvozo.library.analytics.base.contract.Gid.GidChangedCallback gidChangedCallback;

        public Builder(Context context, String appKey, boolean testEnvironment) {
            this.context = context;
            this.appKey = appKey;
            this.testEnvironment = testEnvironment;
        }

        public Builder setMainProcess(boolean main) {
            mainProcess = main;
            return this;
        }

        public Builder setGidProvider(com.renvozo.library.analytics.base.contract.Gid.GidProvider provider) {
            gidProvider = provider;
            return this;
        }

        public Builder setGidChangedCallback(com.renvozo.library.analytics.base.contract.Gid.GidChangedCallback callback) {
            gidChangedCallback = callback;
            return this;
        }

        public TeemoContext build() {
            // Goes through create, so when an instance already exists its constructor arguments
            // stay. Only the gid provider and callback are replaced, and a setter left unset here
            // replaces an existing value with null.
            TeemoContext tc = create(context, appKey, testEnvironment, mainProcess);
            tc.gidProvider = gidProvider;
            tc.gidChangedCallback = gidChangedCallback;
            return tc;
        }
    }

    /** How a sensitive value is sent: as it is (default) or hashed. */
    public SensitiveDataControl getSensitiveDataControl(SensitiveData data) {
        SensitiveDataControl c = sensitiveControls.get(data);
        // A value with no rule set reads as ORIGINAL.
        return c == null ? SensitiveDataControl.ORIGINAL : c;
    }

    public void setSensitiveDataControl(SensitiveData data, SensitiveDataControl control) {
        // ConcurrentHashMap takes no nulls, so a null data or control throws NullPointerException.
        sensitiveControls.put(data, control);
    }

    @Override
    public boolean isBasicMode() {
        return basicMode;
    }

    public void setBasicMode(boolean basic) {
        basicMode = basic;
    }

    /** While blocked, the SDK's refresh requests (A/B status, gid ...) are not sent. */
    @Override
    public boolean isRefreshBlocked() {
        return refreshBlocked;
    }

    public void setRefreshBlocked(boolean blocked) {
        refreshBlocked = blocked;
    }

    /** Whether the SDK logs at debug level. */
    public boolean isDebugMode() {
        // In android.util.Log, lower levels are more verbose (VERBOSE is 2, DEBUG is 3), so
        // VERBOSE also counts as debug mode.
        return com.renvozo.library.analytics.sdk.utils.TeemoLog.getLevel() <= android.util.Log.DEBUG;
    }

    /** Whether the SDK may send no request of its own: basic mode, refresh blocked or the network switch off. */
    public boolean isRequestRestricted() {
        // Any one of the three is enough: with basic mode off and refresh not blocked, the NETWORK
        // switch being off still returns true.
        return isBasicMode() || isRefreshBlocked() || !isSwitchOn(Switcher.NETWORK);
    }

    @Override
    public StorageManager getStorageManager() {
        // Double-checked locking on the volatile field builds the StorageManager once, on first
        // use, then returns it without locking.
        if (storageManager == null) {
            synchronized (this) {
                if (storageManager == null) {
                    storageManager = new StorageManager(context);
                }
            }
        }
        return storageManager;
    }

    @Override
    public boolean isMainProcess() {
        return mainProcess;
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    public void putGlobalParams(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null keys are skipped. A null value removes the key, since ConcurrentHashMap cannot
            // hold nulls, so passing {"a": null} deletes "a".
            if (e.getKey() == null) continue;
            if (e.getValue() == null) {
                globalParams.remove(e.getKey());
            } else {
                globalParams.put(e.getKey(), e.getValue());
            }
        }
    }

    public Map<String, String> getGlobalParams() {
        // Returns a snapshot: later puts do not show in it, and callers cannot change it.
        return Collections.unmodifiableMap(new HashMap<>(globalParams));
    }

    /** Registers a plugin for the provider methods it handles. */
    public void registerProviderAction(String method, IContentProviderPlugin plugin) {
        // One plugin per method name; registering the same method again replaces the earlier
        // plugin.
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

        /**
         * By default, attaching a plugin runs its registerActions on the given context, so the
         * plugin registers its own methods there.
         */
        default void attach(@NonNull TeemoContext teemoContext) {
            registerActions(teemoContext);
        }
    }
}
