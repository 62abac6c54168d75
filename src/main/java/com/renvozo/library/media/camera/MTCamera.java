package com.renvozo.library.media.camera;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.nodes.NodesServer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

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

    private static final List<String> FOCUS_MODES = Arrays.asList("auto", "continuous-picture",
            "continuous-video", "edof", "fixed", "infinity", "macro", "off");
    private static final List<String> FLASH_MODES = Arrays.asList("off", "auto", "on", "red-eye", "torch");

    /**
     * The library's name of a platform focus mode, or null for a mode it does not use.
     */
    @Nullable
    public static String toFocusMode(String mode) {
        return FOCUS_MODES.contains(mode) ? mode : null;
    }

    /**
     * The library's name of a platform flash mode, or null for a mode it does not use.
     */
    @Nullable
    public static String toFlashMode(String mode) {
        return FLASH_MODES.contains(mode) ? mode : null;
    }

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
