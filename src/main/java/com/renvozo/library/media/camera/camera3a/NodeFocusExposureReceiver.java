/*
 * Declares the calls a focus/exposure node accepts: touch focus and metering at screen coordinates
 * within a region of interest, enable switches for focus, face focus and metering, callbacks and
 * the focus-finished notification.
 */
package com.renvozo.library.media.camera.camera3a;

import android.graphics.Rect;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.nodes.NodesReceiver;

public interface NodeFocusExposureReceiver extends NodesReceiver {
    void setFocusEnabled(boolean enabled);

    /**
     * 对当前屏幕坐标点触发自动对焦
     *
     * @param screenX    聚焦的x坐标
     * @param screenY    聚焦的y坐标
     * @param areaWidth  对焦/测光区域宽度
     * @param areaHeight 对焦/测光区域高度
     * @param touchRect  有效兴趣区域
     */
    void triggerTouchFocus(int screenX, int screenY, Rect touchRect,
                           int areaWidth, int areaHeight,
                           boolean useFocus, boolean useMetering, @MTCamera.FocusOptType int optType);

    /**
     * useAutoMetering asks for metering to return to automatic instead of using the tapped area.
     */
    void triggerTouchMetering(int screenX, int screenY, Rect touchRect,
                              int areaWidth, int areaHeight, boolean useAutoMetering);

    void setFaceFocusEnabled(boolean enabled);

    void addFocusCallback(FocusExposureInterface focusCallback);

    void setMeteringEnabled(boolean enable);

    void setFocusExposure(FocusExposureInterface focusExposure);

    /**
     * Sets a focus area from coordinates inside displayRect with the given area size.
     */
    void setFocusArea(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean onlyZoom);

    /**
     * Reports whether the auto-focus pass succeeded.
     */
    void onAutoFocusFinished(boolean success);
}
