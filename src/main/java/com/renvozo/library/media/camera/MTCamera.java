package com.renvozo.library.media.camera;

import androidx.annotation.IntDef;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.nodes.NodesServer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The camera as the hub and the app see it: lifecycle, open state, preview and the parameters
 * editor of the device under it.
 */
public abstract class MTCamera {

    /**
     * Who asked for a focus run: a touch, the face tracker, or the camera itself.
     */
    @IntDef({FocusOptType.TOUCH, FocusOptType.FACE, FocusOptType.AUTO, FocusOptType.SHAKEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusOptType {
        int TOUCH = 1;
        int FACE = 2;
        int AUTO = 3;
        int SHAKEN = 4;
    }

    /**
     * The aspect ratios a full-screen preview may be matched against, in order of preference.
     */
    public static final AspectRatio[] ASPECT_RATIOS = {
            AspectRatioGroup.RATIO_16_9, AspectRatioGroup.RATIO_4_3, AspectRatioGroup.RATIO_1_1
    };

    public abstract boolean isCamera2();

    public abstract boolean isCameraOpened();

    public abstract boolean isFrontCameraOpened();

    public abstract boolean isPreviewing();

    public abstract BaseCamera.ParametersEditor getParametersEditor();

    /**
     * What a camera is made from: its container, the hub's node server and its settings.
     */
    public static class Builder {
        public MTCameraContainer container;
        public NodesServer nodesServer;
    }
}
