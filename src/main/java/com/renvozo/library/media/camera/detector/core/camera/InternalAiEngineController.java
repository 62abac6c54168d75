/*
 * Sits between the app, the effects renderer and one camera component, and steers that component's
 * face detection. App calls to setDetectOption go straight through to the component, and the face
 * option is also remembered here. applyAiEngineParams can force the face option to 0 and later put
 * back the remembered value. appFaceOption and faceSuppressed are the state these two paths share.
 * dump reports the engine's dispatch config paths.
 */
package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.data.MTAiEngineParams;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.utils.dump.DumpInfo;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub's AI engine controller over the camera component: the app's detection switches, the
 * effects renderer's engine parameters, and the engine's dump.
 */
public class InternalAiEngineController implements MTAiEngineController, Nodes {
    private final MTAiEngineCameraComponent component;
    private NodesServer nodesServer;
    private MTAIEngineRenderComponentProxy renderComponentProxy;
    private volatile MTAiEngineParams appliedParams;
    /**
     * Set to true by the first isNewEngine call; nothing in this class sets it back to false.
     */
    private boolean engineUsed;
    /**
     * The app's face flags: the value set last through setDetectOption, or the value read back
     * when suppression began. If it is still null when suppression ends, the face option stays at
     * 0.
     */
    private volatile Long appFaceOption;
    /**
     * True while the applied params have face detection off. The component's face option is read
     * only on the first suppressing call, so the app's value is not replaced by the 0 written
     * below.
     */
    private volatile boolean faceSuppressed;

    public InternalAiEngineController(MTAiEngineCameraComponent component) {
        this.component = component;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public MTAiEngineManager getAiEngine() {
        return component.getEngineManager();
    }

    /** Whether the engine has not been used by this controller before (the first ask says true). */
    public synchronized boolean isNewEngine() {
        // The method is synchronized, so two racing first calls cannot both get true.
        boolean fresh = !engineUsed;
        engineUsed = true;
        return fresh;
    }

    @Override
    public void setDetectOption(String detectorType, long option) {
        // Keeping the newest app value here means lifting a suppression restores it, not the value
        // read when suppression began.
        if (com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl.FACE.equals(detectorType)) {
            appFaceOption = option;
        }
        component.setDetectOption(detectorType, option);
    }

    @Override
    public MTAiEngineResult getLastResult() {
        return component.getLastResult();
    }

    public void setRenderComponentProxy(MTAIEngineRenderComponentProxy proxy) {
        this.renderComponentProxy = proxy;
    }

    public MTAIEngineRenderComponentProxy getRenderComponentProxy() {
        return renderComponentProxy;
    }

    /** Applies the effects' parameters: with face detection off, the face module is asked for nothing. */
    public void applyAiEngineParams(MTAiEngineParams params) {
        appliedParams = params;
        // Null params take the else branch, so they lift a suppression just like params with face
        // detection on.
        if (params != null && !params.faceDetectEnabled) {
            // Example: two calls in a row with face detection off. Only the first reads the
            // option; the second would otherwise read back 0L and lose the app's flags.
            if (!faceSuppressed) {
                appFaceOption = component.getDetectOption(
                        com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl.FACE);
                faceSuppressed = true;
            }
            component.setDetectOption(
                    com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl.FACE, 0L);
        } else if (faceSuppressed) {
            faceSuppressed = false;
            Long restore = appFaceOption;
            if (restore != null) {
                component.setDetectOption(
                        com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl.FACE, restore);
            }
        }
    }

    public MTAiEngineParams getAppliedParams() {
        return appliedParams;
    }

    public void dump(DumpInfoCallback callback) {
        if (callback == null) {
            return;
        }
        // The config paths are looked up when toJson runs, not when dump is called, so they show
        // the engine as it is at serialisation time.
        DumpInfo info = new DumpInfo("ai_engine") {
            @Override
            public JSONObject toJson() {
                JSONObject json = super.toJson();
                try {
                    MTAiEngineManager manager = getAiEngine();
                    String[] paths = manager == null ? null : manager.getAiDispatchConfigPaths();
                    // A missing manager or missing paths still writes the key, with an empty
                    // array.
                    json.put("config_paths", paths == null ? new JSONArray() : new JSONArray(java.util.Arrays.asList(paths)));
                } catch (JSONException e) {
                    // The toJson override declares no checked exception, so the JSON error is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                return json;
            }
        };
        callback.onDumpInfo(info);
    }
}
