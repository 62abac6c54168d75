/*
 * Keeps one engine module's setup: its engine type, model paths and current option.
 * fillDetectOption registers the module on the manager's retained engine the first time it sees
 * that engine. On each pass it merges the module's flags into the shared option. onDetectResult
 * stores the result and passes it to every listener. A pass includes the module only after
 * attachManager and an updateOption whose flags are non-zero. Model paths must be added before the
 * first registration on an engine, because they are applied only when the module registers.
 */
package com.renvozo.library.media.camera.detector.core;

import androidx.collection.SparseArrayCompat;

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MeituAiEngine;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A detection module as the engine manager drives it: it registers its module on the engine while its
 * option asks for a detection, puts its flags into each pass's option, and hands each result to its
 * listeners.
 */
public class InternalAiEngineDetector implements MTAiEngineDetector {
    private final String detectorType;
    private final int engineType;
    private final boolean gpuDetector;
    private final boolean retainModule;
    /**
     * Copy-on-write, so onDetectResult can iterate while listeners are added or removed on another
     * thread.
     */
    private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    private MTAiEngineManager manager;
    private volatile MTAiEngineOption option;
    private volatile MTAiEngineResult lastResult;
    /**
     * Compared by identity with the manager's retained engine; when the manager hands out a
     * different engine, the module registers again on it.
     */
    private MeituAiEngine registeredEngine;
    private String modelDir;
    /**
     * Each entry holds the model type first and the folder second, which is the argument order of
     * setSingleModelPath.
     */
    private final List<String[]> modelTypePaths = new ArrayList<>();
    private List<Long> needCheckModelFeature = new ArrayList<>();
    private boolean engineSupported = true;

    public InternalAiEngineDetector(String detectorType, int engineType, boolean gpuDetector, boolean retainModule) {
        this.detectorType = detectorType;
        this.engineType = engineType;
        this.gpuDetector = gpuDetector;
        this.retainModule = retainModule;
    }

    @Override
    public String getDetectorType() {
        return detectorType;
    }

    @Override
    public int getEngineType() {
        return engineType;
    }

    public boolean isGpuDetector() {
        return gpuDetector;
    }

    public boolean isRetainModule() {
        return retainModule;
    }

    public void attachManager(MTAiEngineManager manager) {
        this.manager = manager;
    }

    public MTAiEngineManager getManager() {
        return manager;
    }

    public void setEngineSupported(boolean engineSupported) {
        this.engineSupported = engineSupported;
    }

    public void setModelDir(String modelDir) {
        this.modelDir = modelDir;
    }

    public String getModelDir() {
        return modelDir;
    }

    public void setModelTypePath(String folderPath, String modelType) {
        modelTypePaths.add(new String[]{modelType, folderPath});
    }

    public void setNeedCheckModelFeature(List<Long> feature) {
        // Copied, so later changes to the caller's list do not reach this one.
        needCheckModelFeature = new ArrayList<>(feature);
    }

    /** Takes a new option; false when it is not for this module. */
    public boolean updateOption(MTAiEngineOption option) {
        // A null option is accepted and clears the current one, which makes fillDetectOption
        // return false. An option for another engine type is rejected, and the current option
        // stays.
        if (option != null && option.detectorType() != engineType) {
            return false;
        }
        this.option = option;
        return true;
    }

    @Override
    public MTAiEngineOption getOption() {
        return option;
    }

    /**
     * Puts this module's flags into the pass's option (registering the module on the engine first).
     * Returns true when this module detects in the pass.
     */
    public boolean fillDetectOption(SparseArrayCompat<Boolean> optionOutData, MTAiEngineEnableOption detectOption,
                                    MTAiEngineResult lastResult) {
        MTAiEngineOption current = option;
        // Any of these conditions leaves the module out of the pass without touching the shared
        // option.
        if (!engineSupported || current == null || current.option == 0 || manager == null) {
            return false;
        }
        MeituAiEngine engine = manager.getRetainEngine();
        // True on the first call and whenever the retained engine changes. The model paths are set
        // before registerModule, so the registration uses them.
        if (registeredEngine != engine) {
            for (String[] typePath : modelTypePaths) {
                engine.setSingleModelPath(typePath[0], typePath[1]);
            }
            engine.registerModule(engineType, current);
            registeredEngine = engine;
        }
        current.syncOption();
        detectOption.enabled.put(engineType, current.option);
        // Flags from several modules are ORed together; for example, 0b01 from this module and
        // 0b10 from another give 0b11. The enabled map still keeps each module's own flags under
        // its engine type.
        detectOption.option |= current.option;
        optionOutData.put(engineType, Boolean.TRUE);
        return true;
    }

    /**
     * Does nothing unless the given engine is the one this module is registered on, so a stale
     * engine is ignored. Clearing the field makes the next fillDetectOption register again.
     */
    public void unregisterModule(MeituAiEngine engine) {
        if (engine != null && registeredEngine == engine) {
            engine.unregisterModule(engineType);
            registeredEngine = null;
        }
    }

    public void onDetectResult(MTAiEngineResult result) {
        // The result is stored before listeners run, so a listener that calls getLastResult sees
        // this same result.
        lastResult = result;
        for (ResultListener listener : listeners) {
            listener.onDetectResult(this, result);
        }
    }

    @Override
    public MTAiEngineResult getLastResult() {
        return lastResult;
    }

    @Override
    public void addResultListener(ResultListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets a result at most once
        // per pass.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeResultListener(ResultListener listener) {
        listeners.remove(listener);
    }
}
