package com.renvozo.library.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.base.contract.Gid;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's client of the analytics SDK in one process: makes the context, lets the process's
 * client add its observers, then starts them.
 */
public abstract class TeemoClientBase {
    protected final Teemo.Config config;
    protected TeemoContext teemoContext;

    protected TeemoClientBase(Teemo.Config config) {
        this.config = config;
    }

    /** Makes the context and starts the observers; the context is the process's from then on. */
    public final TeemoContext initialize(String appKey) {
        TeemoContext.Builder builder = new TeemoContext.Builder(config.application, appKey, config.testEnvironment);
        prepareBuilder(builder);
        builder.setGidChangedCallback(createGidChangedCallback(config.gidChangedListener));
        teemoContext = builder.build();
        if (!pendingParams.isEmpty()) {
            teemoContext.putGlobalParams(pendingParams);
        }
        onInitializeDone(teemoContext);
        teemoContext.markInitialized();
        onLateInitialize(teemoContext);
        teemoContext.getObserverCenter().dispatchInitialized(teemoContext);
        teemoContext.getObserverCenter().dispatchProcessEvent(
                com.renvozo.library.analytics.base.observer.ProcessObserver.EVENT_START);
        return teemoContext;
    }

    protected abstract void prepareBuilder(TeemoContext.Builder builder);

    protected abstract void onInitializeDone(TeemoContext context);

    /** The base forwards the app's screen starts and stops to the activity observers. */
    protected void onLateInitialize(TeemoContext context) {
        context.getObserverCenter().attach(config.application);
    }

    public abstract boolean isMainClient();

    protected abstract Gid.GidChangedCallback createGidChangedCallback(@Nullable GidChangedListener listener);

    public abstract void setSessionListener(@Nullable SessionListener listener);

    public abstract void switchOn(boolean on, Switcher... switchers);

    public abstract void switchOff(boolean on, Switcher... switchers);

    public void setPrivacyControl(PrivacyControl control, boolean asWithdrawAction) {
        // A withdrawal takes the permission back; otherwise it is given.
        teemoContext.setPrivacyControl(control, !asWithdrawAction);
        teemoContext.getObserverCenter().dispatchState("privacy", !asWithdrawAction);
    }

    public void setEnabled(boolean on) {
        teemoContext.setRefreshBlocked(!on);
        teemoContext.getObserverCenter().dispatchState("enabled", on);
    }

    /** Extra params of charged (paid) traffic, sent with every event. */
    protected void charging(Map<String, String> params) {
        putParams("charging_", params);
    }

    /** Params of the staging (grey release) the app runs in, sent with every event. */
    protected void staging(Map<String, String> params) {
        putParams("staging_", params);
    }

    private final Map<String, String> pendingParams = new HashMap<>();

    private void putParams(String prefix, Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            pendingParams.put(prefix + e.getKey(), e.getValue());
        }
        if (teemoContext != null) {
            teemoContext.putGlobalParams(pendingParams);
        }
    }

    protected void setGidCode(@Nullable String gidCode) {
        putStored("gid_code", gidCode);
    }

    protected void setAppKey(@Nullable String appKey) {
        putStored("app_key", appKey);
    }

    protected void setChannelId(@Nullable String channelId) {
        putGlobal("channel", channelId);
    }

    protected void setSessionKey(@Nullable String sessionKey) {
        putStored("session_key", sessionKey);
    }

    private void putGlobal(String key, @Nullable String value) {
        Map<String, String> m = new HashMap<>(pendingParams);
        m.put(key, value);
        teemoContext.putGlobalParams(m);
    }

    private void putStored(String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            EventStoreManager.putString(teemoContext.getContext(), key, value);
        }
    }
}
