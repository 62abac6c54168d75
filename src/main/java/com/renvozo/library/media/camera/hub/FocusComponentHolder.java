package com.renvozo.library.media.camera.hub;

import android.content.Context;

import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;

/**
 * 对焦节点: the focus/exposure component of a camera source, made by the source only when its
 * configuration gives a focus area. The source control and the source's onTouchListenerRequired
 * reach its manager.
 */
public final class FocusComponentHolder {
    public final MTCameraFocusManager focusManager;
    public final Context context;
    /** Whether a take-picture follows the touch focus. */
    public final boolean takePictureOnFocus;
    public final int focusMode;
    public final int focusWidth;
    public final boolean touchFocusEnabled;
    public final boolean touchMeteringEnabled;
    public final boolean autoExposureLockOnTouch;

    public FocusComponentHolder(Context context, boolean takePictureOnFocus, int focusMode, int focusWidth,
                                boolean touchFocusEnabled, boolean touchMeteringEnabled,
                                boolean autoExposureLockOnTouch) {
        this.context = context;
        this.takePictureOnFocus = takePictureOnFocus;
        this.focusMode = focusMode;
        this.focusWidth = focusWidth;
        this.touchFocusEnabled = touchFocusEnabled;
        this.touchMeteringEnabled = touchMeteringEnabled;
        this.autoExposureLockOnTouch = autoExposureLockOnTouch;
        // The manager takes no settings of its own; it follows the open camera as a hub node.
        this.focusManager = new MTCameraFocusManager();
    }
}
