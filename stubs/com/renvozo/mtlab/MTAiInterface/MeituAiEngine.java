// Stand-in for the native AI detection engine. It keeps its settings, the modules registered on it and
// their options; run() answers from the frame it is given: the frame's size and orientation and, for each
// registered module, its result: the stand-in has no models to find faces, segments..., so the face module
// finds the faces placed in view (setFacesInView, none unless a test places some) and the others nothing.
package com.renvozo.mtlab.MTAiInterface;

import android.content.Context;
import android.graphics.RectF;

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulder;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeituAiEngine {
    /** Detector types of the modules (MTAiEngineOption.detectorType()). */
    public static final int TYPE_FACE = 1;
    public static final int TYPE_SEGMENT = 2;
    public static final int TYPE_SKIN = 3;
    public static final int TYPE_SHOULDER = 4;
    public static final int TYPE_IMAGE_RECOGNITION = 9;

    private static volatile RectF[] facesInView = new RectF[0];
    private final Context context;
    private final int mode;
    private final boolean multiThread;
    private final int level;
    private final String name;
    private String modelDirectory;
    private boolean paramsCapture;
    private boolean gpuRegistered;
    private boolean released;
    private int runCount;
    private final Map<Integer, MTAiEngineOption> modules = new LinkedHashMap<>();
    private final Map<String, String> modelPaths = new LinkedHashMap<>();
    private final List<String> capturedParams = new ArrayList<>();

    public MeituAiEngine(Context context, int mode, boolean multiThread, int level, String name) {
        this.context = context;
        this.mode = mode;
        this.multiThread = multiThread;
        this.level = level;
        this.name = name;
    }

    /** The faces in front of the camera, each as its bounds relative to the frame (0..1). */
    public static void setFacesInView(RectF... faces) {
        facesInView = faces == null ? new RectF[0] : faces.clone();
    }

    /** The stand-in runs everywhere. */
    public static boolean isSupport() {
        return true;
    }

    public int GetAiEngineMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public void setModelDirectory(String dir) {
        modelDirectory = dir;
    }

    public String getModelDirectory() {
        return modelDirectory;
    }

    public void setSingleModelPath(String modelType, String path) {
        modelPaths.put(modelType, path);
    }

    public Map<String, String> getModelPaths() {
        return modelPaths;
    }

    public void EnableParamsCapture(boolean enabled) {
        paramsCapture = enabled;
    }

    /** The options of the runs made while capture was on, as text. */
    public String GetParamsCaptureResult() {
        return String.join("\n", capturedParams);
    }

    public int registerGpuEnvironment() {
        gpuRegistered = true;
        return 0;
    }

    public void unregisterGpuEnvironment() {
        gpuRegistered = false;
    }

    public boolean isGpuRegistered() {
        return gpuRegistered;
    }

    /** Registers a detection module with its option; 0 is success. */
    public synchronized int registerModule(int detectorType, MTAiEngineOption option) {
        modules.put(detectorType, option);
        return 0;
    }

    public synchronized int unregisterModule(int detectorType) {
        return modules.remove(detectorType) == null ? -1 : 0;
    }

    public synchronized boolean isModuleRegistered(int detectorType) {
        return modules.containsKey(detectorType);
    }

    public synchronized MTAiEngineOption getModuleOption(int detectorType) {
        return modules.get(detectorType);
    }

    /** The model folders the engine reads (the model directory and the single-model paths). */
    public String[] GetAiDispatchConfigPaths() {
        List<String> paths = new ArrayList<>();
        if (modelDirectory != null) {
            paths.add(modelDirectory);
        }
        paths.addAll(modelPaths.values());
        return paths.toArray(new String[0]);
    }

    public String GetAllEnumJsonStr(MTAiEngineEnableOption option) {
        StringBuilder sb = new StringBuilder("{");
        if (option != null) {
            for (Map.Entry<Integer, Long> e : option.enabled.entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('"').append(e.getKey()).append("\":").append(e.getValue());
            }
        }
        return sb.append('}').toString();
    }

    public int getRunCount() {
        return runCount;
    }

    /**
     * Detects on the frame with the enabled modules. The result holds the frame's size and orientation
     * and an empty result for each registered module that the option enables (or all registered modules
     * when the option enables none by type).
     */
    public synchronized MTAiEngineResult run(MTAiEngineFrame frame, MTAiEngineEnableOption option) {
        if (released || frame == null) {
            return null;
        }
        runCount++;
        if (paramsCapture) {
            capturedParams.add(GetAllEnumJsonStr(option));
        }
        MTAiEngineResult result = new MTAiEngineResult();
        MTAiEngineImage image = frame.colorImage != null ? frame.colorImage : frame.grayImage;
        if (image != null) {
            result.width = image.getWidth();
            result.height = image.getHeight();
            result.orientation = image.getOrientation();
        } else {
            result.width = frame.frameTextureWidth;
            result.height = frame.frameTextureHeight;
        }
        for (Integer type : modules.keySet()) {
            if (option != null && !option.enabled.isEmpty()) {
                Long flags = option.enabled.get(type);
                if (flags == null || flags == 0) {
                    continue;
                }
            }
            switch (type) {
                case TYPE_FACE:
                    result.faceResult = new MTFaceResult();
                    RectF[] inView = facesInView;
                    result.faceResult.faces = new MTFace[inView.length];
                    for (int i = 0; i < inView.length; i++) {
                        result.faceResult.faces[i] = new MTFace();
                        result.faceResult.faces[i].ID = i;
                        result.faceResult.faces[i].faceBounds = new RectF(inView[i]);
                    }
                    result.faceResult.size = new com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize(result.width, result.height);
                    result.faceResult.orientation = result.orientation;
                    break;
                case TYPE_SEGMENT:
                    result.segmentResult = new MTSegmentResult();
                    break;
                case TYPE_SKIN:
                    result.skinResult = new MTSkinResult();
                    result.skinResult.skins = new MTSkinResult.MTSkin[0];
                    break;
                case TYPE_SHOULDER:
                    result.shoulderResult = new MTShoulderResult();
                    result.shoulderResult.shoulders = new MTShoulder[0];
                    break;
                case TYPE_IMAGE_RECOGNITION:
                    result.imageRecognitionResult = new MTImageRecognitionResult();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public synchronized void release() {
        released = true;
        modules.clear();
    }

    public boolean isReleased() {
        return released;
    }
}
