// Stand-in for the native open-eye merge of the AI detection engine: it keeps the captures it is given
// and merges by handing back the captured images (no eyes are opened by the stand-in).
package com.renvozo.mtlab.MTAiInterface.MT3rdpartyModule.MTSubOpenEye;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.util.ArrayList;
import java.util.List;

public class MTSubOpenEye {
    public enum OpenEyeMode {
        OPEN_EYE_CPU_MODE,
        OPEN_EYE_GPU_MODE
    }

    /** One face of a capture. */
    public static class FaceFeature {
        public int orgID;
        public RectF faceBounds;
        public PointF[] facePoints;
        public float srcPitchAngle;
        public float srcRollAngle;
        public float srcYawAngle;
        public float[] visibility;
    }

    private final Context context;
    private boolean loaded;
    private final List<MTAiEngineImage> captures = new ArrayList<>();

    public MTSubOpenEye(Context context) {
        this.context = context;
    }

    public boolean loadModel(int width, int height, String modelPath, OpenEyeMode mode) {
        loaded = width > 0 && height > 0;
        return loaded;
    }

    /** Adds a capture and its faces; false when no model is loaded or the image is missing. */
    public boolean addCapture(MTAiEngineImage image, List<FaceFeature> faces) {
        if (!loaded || image == null) {
            return false;
        }
        captures.add(image);
        return true;
    }

    public List<MTAiEngineImage> doMerge() {
        return new ArrayList<>(captures);
    }

    public void release() {
        captures.clear();
        loaded = false;
    }
}
