package com.renvozo.library.media.camera;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;

import java.util.List;

/**
 * The camera core's side of a camera's info: what it sets and computes besides what the app reads.
 */
public interface CameraInfoInternal extends CameraInfo {
    int getRotation();

    boolean isCropEnabled();

    void setMaxZoomUserLimit(float maxZoom);

    List<Area> calculateFocusAreas(int width, int height, Rect focusRect, int displayOrientation, int previewWidth, int previewHeight);

    AspectRatio getSourceAspectRatio();

    void setSourceAspectRatio(@NonNull AspectRatio aspectRatio);

    boolean isMultiCameraSupported();

    boolean isManualControlSupported();
}
