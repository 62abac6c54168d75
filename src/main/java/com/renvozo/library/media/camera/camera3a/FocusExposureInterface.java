/*
 * Defines how focus and metering parameters are pushed to the camera, locked and reset, and how an
 * autofocus run reports success through AutoFocusCallback.
 */
package com.renvozo.library.media.camera.camera3a;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.common.Area;

import java.util.List;

public interface FocusExposureInterface {

    void setAutoFocusCallback(AutoFocusCallback autoFocusCallback);

    /**
     * Each area list has its own flag, and the fixed mode is applied only when needFixFocusMode is
     * true. A false result is logged by callers as a failure to apply camera parameters.
     */
    boolean applyFocusParams(boolean hasFocusAnimation,
            boolean hasFocusArea, List<Area> focusArea,
            boolean hasMeteringArea, List<Area> meteringArea,
            boolean needFixFocusMode, String fixedFocusMode);

    void setFocusLocked(boolean lockFocus);

    void setMeteringLocked(boolean lockMetering);

    BaseCamera.OnAutoFocusListener getAutoFocusListener();

    void startFocus();

    void resetFocus();
    /**
     * Autofocus callback.
     */
    interface AutoFocusCallback {

        /**
         * auto focus result.
         *
         * @param result true if focus success, otherwise false.
         */
        void onAutoFocusResult(boolean result);


    }

}
