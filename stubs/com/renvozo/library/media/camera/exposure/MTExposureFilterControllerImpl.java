// Stand-in for the exposure filter module (a filter of the outside render engine): it joins the hub
// as a node and stands among the hub's controllers as its exposure filter controller; with no filter
// to draw, the bias goes to the opened camera as its exposure compensation.
package com.renvozo.library.media.camera.exposure;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.component.BaseExposureFilterController;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.renderarch.arch.source.BaseController;

import java.util.Map;

public class MTExposureFilterControllerImpl extends BaseExposureFilterController
        implements MTExposureFilterController, NodesCameraStatusObserver {
    private volatile MTCamera camera;
    private volatile CameraInfo cameraInfo;

    @Override
    public void setControllers(Map<Class<?>, BaseController> controllers) {
        super.setControllers(controllers);
        controllers.put(MTExposureFilterController.class, this);
    }

    @Override
    public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    /** A bias of -100..100 is that share of the camera's compensation range on its side of 0. */
    @Override
    public void setExposureBias(float bias) {
        MTCamera camera = this.camera;
        CameraInfo info = cameraInfo;
        if (camera == null || info == null) {
            return;
        }
        int range = bias >= 0 ? info.getMaxExposureCompensation() : -info.getMinExposureCompensation();
        camera.setExposure(Math.round(bias / 100f * range));
    }
}
