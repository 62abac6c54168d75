// Stand-in for the native MTEE render engine instance. It takes the engine calls and keeps what it is
// given: the loaded material configurations (folder or plist paths, files or app assets), effect/option
// parameters, native data, model paths and callbacks; its dump names its settings as the engine's dump
// does. Drawing passes the input texture through unchanged.
package com.renvozo.mtee;

import android.app.Application;

import com.renvozo.mtee.callback.MTEECallback;
import com.renvozo.mtee.data.MTEEDeviceHardwareData;
import com.renvozo.mtee.data.MTEEFrameData;
import com.renvozo.mtee.interaction.MTEELayerController;
import com.renvozo.mtee.option.MTEEMaleMakeupOption;
import com.renvozo.mtee.option.MTEEOptionParams;
import com.renvozo.mtee.params.MTEEEffectParams;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtee.query.MTEEFeatureQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MTEEInterface {
    private final int type;
    private boolean initialized;
    private boolean released;
    private long tag;
    private boolean musicEnabled = true;
    private int drawCount;
    private int lastInputTexture;
    private int lastOutputWidth;
    private int lastOutputHeight;
    private final List<String> configPaths = new ArrayList<>();
    private final List<MTEECallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final List<Object> nativeData = new ArrayList<>();
    private MTEEEffectParams effectParams = new MTEEEffectParams();
    private MTEEOptionParams optionParams = new MTEEOptionParams();
    private final MTEEMaleMakeupOption maleMakeupOption = new MTEEMaleMakeupOption();
    private final MTEEDataRequire dataRequire = new MTEEDataRequire();
    private final MTEEDataRequire captureDataRequire = new MTEEDataRequire();
    private final MTEEFeatureQuery featureQuery = new MTEEFeatureQuery();
    private final MTEELayerController layerController = new MTEELayerController();

    MTEEInterface(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void initial() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized && !released;
    }

    void release() {
        released = true;
        configPaths.clear();
        callbacks.clear();
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Loads a material configuration (a material folder or its plist): a file, or one of the app's
     * assets (a relative path, read through the app's asset manager as the native engine does). A
     * path that does not exist is refused. Each accepted load changes the tag and is told to the
     * callbacks.
     */
    public synchronized boolean loadConfig(String configPath) {
        boolean ok = configPath != null && (new File(configPath).exists() || isAsset(configPath));
        if (ok) {
            configPaths.add(configPath);
            featureQuery.addFeature(new File(configPath).getName());
            tag++;
        }
        for (MTEECallback callback : callbacks) {
            callback.messageCallback(ok ? "config_loaded" : "config_failed", configPath);
        }
        return ok;
    }

    private static boolean isAsset(String path) {
        if (path.isEmpty() || path.startsWith("/")) {
            return false;
        }
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String[] children = app.getAssets().list(path);
            if (children != null && children.length > 0) {
                return true;
            }
            app.getAssets().open(path).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops one loaded configuration. */
    public synchronized void unloadConfig(String configPath) {
        if (configPaths.remove(configPath)) {
            tag++;
        }
    }

    /** Drops every loaded configuration. */
    public synchronized void clearConfig() {
        if (!configPaths.isEmpty()) {
            configPaths.clear();
            featureQuery.clear();
            tag++;
        }
    }

    public synchronized List<String> getLoadedConfigs() {
        return Collections.unmodifiableList(new ArrayList<>(configPaths));
    }

    /** Changes each time the loaded configurations change. */
    public synchronized long getTag() {
        return tag;
    }

    /** The engine's state as JSON text: tag, loaded configurations, settings and the time asked. */
    public String dumpConfig(long timestamp) {
        try {
            JSONObject json = new JSONObject().put("tag", getTag()).put("configs", new JSONArray(getLoadedConfigs()));
            for (Map.Entry<String, Object> e : settings.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            return json.put("timestamp", timestamp).toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the frame: the stand-in has no effects to draw, so the input texture is the result. */
    public int onDrawFrameOptimize(int inputTexture, int outputTexture, int inputWidth, int inputHeight,
                                   int outputWidth, int outputHeight) {
        drawCount++;
        lastInputTexture = inputTexture;
        lastOutputWidth = outputWidth;
        lastOutputHeight = outputHeight;
        return inputTexture;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public int getLastInputTexture() {
        return lastInputTexture;
    }

    public MTEEEffectParams getEffectParams() {
        return effectParams;
    }

    public void setEffectParams(MTEEEffectParams effectParams) {
        this.effectParams = effectParams;
    }

    public MTEEOptionParams getOptionParams() {
        return optionParams;
    }

    public void setOptionParams(MTEEOptionParams optionParams) {
        this.optionParams = optionParams;
    }

    public MTEEMaleMakeupOption getMaleMakeupOption() {
        return maleMakeupOption;
    }

    public MTEEDataRequire getDataRequire() {
        return dataRequire;
    }

    public MTEEDataRequire getCaptureDataRequire() {
        return captureDataRequire;
    }

    public MTEEFeatureQuery getFeatureQuery() {
        return featureQuery;
    }

    public MTEELayerController getLayerController() {
        return layerController;
    }

    public void addCallback(MTEECallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(MTEECallback callback) {
        callbacks.remove(callback);
    }

    public synchronized void setNativeData(Object data) {
        nativeData.remove(data);
        nativeData.add(data);
    }

    /** The native data objects last handed in (frame, device, face, image...). */
    public synchronized List<Object> getNativeData() {
        return new ArrayList<>(nativeData);
    }

    public void updateCacheData() {
        settings.put("cacheUpdated", true);
    }

    public void cleanCacheData() {
        nativeData.clear();
    }

    public void musicEnable() {
        musicEnabled = true;
    }

    public void musicDisable() {
        musicEnabled = false;
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void arUndoOnce() {
        settings.put("arUndo", ((Integer) settings.getOrDefault("arUndo", 0)) + 1);
    }

    public void arUndoAll() {
        settings.put("arUndo", 0);
    }

    private final Map<Integer, String> publicConfigs = new LinkedHashMap<>();
    private final Map<Integer, MTEEEffectParams> faceEffectParams = new LinkedHashMap<>();
    private MTEEMaleMakeupOption appliedMaleMakeupOption;

    /** Sets the public configuration file of a slot (null clears it); an existing file is loaded. */
    public synchronized void setPublicConfig(int slot, String path) {
        if (path == null) {
            publicConfigs.remove(slot);
        } else {
            publicConfigs.put(slot, path);
        }
        tag++;
    }

    public synchronized String getPublicConfig(int slot) {
        return publicConfigs.get(slot);
    }

    public synchronized void setFaceEffectParams(int faceId, MTEEEffectParams params) {
        faceEffectParams.put(faceId, params);
    }

    public synchronized void clearFaceEffectParams() {
        faceEffectParams.clear();
    }

    public synchronized MTEEEffectParams getFaceEffectParams(int faceId) {
        return faceEffectParams.get(faceId);
    }

    public void setMaleMakeupOption(MTEEMaleMakeupOption option) {
        appliedMaleMakeupOption = option;
    }

    public MTEEMaleMakeupOption getAppliedMaleMakeupOption() {
        return appliedMaleMakeupOption;
    }

    private void set(String key, Object value) {
        settings.put(key, value);
    }

    public Object getSetting(String key) {
        return settings.get(key);
    }

    public void setBeautyDataRequireLevel(int level) {
        set("beautyDataRequireLevel", level);
    }

    public void setBeautyEyeVisMinValue(float value) {
        set("beautyEyeVisMinValue", value);
    }

    public void setBeautyMiniFaceLimitType(int type) {
        set("MiniFaceLimitType", type);
    }

    public void setColorToningModelPath(String path) {
        set("ColorToningModelPath", path);
    }

    public void setDodgeBurnModelPath(String path) {
        set("DodgeBurnModelPath", path);
    }

    public void setDodgeBurnEffectType(int type) {
        set("DodgeBurnEffectType", type);
    }

    public void setDodgeBurnDeviceType(int type) {
        set("DodgeBurnDeviceType", type);
    }
}
