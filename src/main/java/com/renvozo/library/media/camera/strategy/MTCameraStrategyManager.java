package com.renvozo.library.media.camera.strategy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.remote.config.RemoteConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The camera's remote strategy configuration: the copy saved by the last successful download is
 * loaded first, then a fresh one is downloaded from the strategy server named by the setting
 * {@value #URL_SETTING} (system property) and saved for the next start.
 */
public class MTCameraStrategyManager {

    public static final String URL_SETTING = "camera.strategy.url";
    private static final String TAG = "MTCameraStrategyManager";
    private static final String PREFS = "mtcamera_strategy";
    private static final String KEY_CONFIG = "remote_config";

    private static volatile MTCameraStrategyManager instance;

    private volatile RemoteConfigInfo config;

    public static MTCameraStrategyManager getInstance() {
        if (instance == null) {
            synchronized (MTCameraStrategyManager.class) {
                if (instance == null) {
                    instance = new MTCameraStrategyManager();
                }
            }
        }
        return instance;
    }

    /** Whether the loaded strategy lets the preview be rendered under its own rules (off without one). */
    public boolean isRenderStrategyEnabled() {
        return flag("render_strategy_enabled");
    }

    /** Whether the loaded strategy lets the preview texture be smaller than the preview (off without one). */
    public boolean isTextureSizeStrategyEnabled() {
        return flag("texture_size_strategy_enabled");
    }

    private boolean flag(String key) {
        RemoteConfigInfo info = config;
        return info != null && info.has(key) && Boolean.TRUE.equals(info.get(key));
    }

    /** The configuration in effect, or null before one was loaded. */
    @Nullable
    public RemoteConfigInfo getConfig() {
        return config;
    }

    /**
     * Puts the saved configuration in effect; fails when none was saved or it can't be read.
     */
    @WorkerThread
    public void loadConfigFromLocal(OnCompleteListener<RemoteConfigInfo> listener) {
        SharedPreferences prefs = prefs();
        String saved = prefs == null ? null : prefs.getString(KEY_CONFIG, null);
        try {
            if (saved == null) {
                throw new IllegalStateException("no saved camera strategy");
            }
            RemoteConfigInfo info = RemoteConfigInfo.parse(saved);
            config = info;
            complete(listener, info, null);
        } catch (Exception e) {
            complete(listener, null, e);
        }
    }

    /**
     * Downloads the configuration, saves it and puts it in effect; the result says whether that
     * succeeded (it fails when no strategy server is set or it can't be reached).
     */
    @WorkerThread
    public void loadConfigFromNetwork(OnCompleteListener<Boolean> listener) {
        String url = System.getProperty(URL_SETTING);
        try {
            if (url == null || url.isEmpty()) {
                throw new IllegalStateException("no camera strategy server set (" + URL_SETTING + ")");
            }
            String body = download(url);
            RemoteConfigInfo info = RemoteConfigInfo.parse(body);
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putString(KEY_CONFIG, body).apply();
            }
            config = info;
            complete(listener, Boolean.TRUE, null);
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "load camera strategy failed: " + e);
            }
            complete(listener, null, e);
        }
    }

    private static <T> void complete(OnCompleteListener<T> listener, T result, Exception e) {
        if (listener != null) {
            listener.onComplete(e == null ? Tasks.forResult(result) : Tasks.<T>forException(e));
        }
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("camera strategy server answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    @Nullable
    private static SharedPreferences prefs() {
        Context context = BaseApplication.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
