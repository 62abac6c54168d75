/*
 * Holds preview geometry and orientation state for camera frames, such as source and preview
 * sizes, crop and normalized rectangles, and camera facing. Its one behaviour,
 * updateTextureOrientation, turns the sensor orientation, facing and flip state into a corrected
 * textureOrientation and a horizontal mirror flag according to orientationMode.
 */
package com.renvozo.library.media.render.hub;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.util.MTCameraOrientationUtil;

public final class FramePreviewInfoManager {
    public final Viewport viewport = new Viewport();
    public int sourceWidth;
    public int sourceHeight;
    public final RectF normalizedRect = new RectF(0, 0, 1, 1);
    /**
     * Preview and picture sizes start at 640x480, both orientations at 90, and the camera is taken
     * as front-facing until told otherwise.
     */
    public final Size previewSize = new Size(640, 480);
    public final Size pictureSize = new Size(640, 480);
    public int orientationMode;
    public final int defaultMode = 1;
    public float[] textureMatrix;
    public int textureOrientation = 90;
    public int sensorOrientation = 90;
    public final RectF cropRect = new RectF();
    public boolean frontCamera = true;
    public boolean flipped;
    public boolean rotated = false;
    public boolean mirrorX;

    public FramePreviewInfoManager() {
        new Rect();
    }

    public final void updateTextureOrientation() {
        // 按朝向模式修正纹理方向，前置摄像头时水平镜像
        switch (orientationMode) {
            // Mode 4 keeps the computed orientation modulo 360 and mirrors only for a front
            // camera, without the extra 180-degree turn the other modes apply.
            case 4: {
                textureOrientation = MTCameraOrientationUtil.computeOrientation(frontCamera, sensorOrientation, flipped) % 360;
                mirrorX = frontCamera;
                break;
            }
            // Modes 2, 3 and 5 behave alike: for a front camera an orientation of 0 or 180 is
            // turned by 180 more, so a computed 0 becomes 180 while 90 and 270 stay as they are.
            case 2: {
                textureOrientation = MTCameraOrientationUtil.computeOrientation(frontCamera, sensorOrientation, flipped) % 360;
                if (frontCamera) {
                    mirrorX = true;
                    if (textureOrientation == 0 || textureOrientation == 180) {
                        textureOrientation = (textureOrientation + 180) % 360;
                    }
                } else {
                    mirrorX = false;
                }
                break;
            }
            case 3: {
                textureOrientation = MTCameraOrientationUtil.computeOrientation(frontCamera, sensorOrientation, flipped) % 360;
                if (frontCamera) {
                    mirrorX = true;
                    if (textureOrientation == 0 || textureOrientation == 180) {
                        textureOrientation = (textureOrientation + 180) % 360;
                    }
                } else {
                    mirrorX = false;
                }
                break;
            }
            case 5: {
                textureOrientation = MTCameraOrientationUtil.computeOrientation(frontCamera, sensorOrientation, flipped) % 360;
                if (frontCamera) {
                    mirrorX = true;
                    if (textureOrientation == 0 || textureOrientation == 180) {
                        textureOrientation = (textureOrientation + 180) % 360;
                    }
                } else {
                    mirrorX = false;
                }
                break;
            }
            case 1: {
                // Mode 1 first adds 90 for a front camera or 270 for a back one: a front camera
                // with a computed 270 gives (90 + 270) % 360 = 0, which the front-camera step
                // below turns into 180.
                textureOrientation = ((frontCamera ? 90 : 270) + MTCameraOrientationUtil.computeOrientation(frontCamera, sensorOrientation, flipped)) % 360;
                if (frontCamera) {
                    mirrorX = true;
                    if (textureOrientation == 0 || textureOrientation == 180) {
                        textureOrientation = (textureOrientation + 180) % 360;
                    }
                } else {
                    mirrorX = false;
                }
                break;
            }
            // Any other mode, including an orientationMode left at its initial 0, takes the
            // computed value without the modulo and leaves mirrorX unchanged.
            default: {
                textureOrientation = MTCameraOrientationUtil.computeOrientation(frontCamera, sensorOrientation, flipped);
            }
        }
        if (Logger.isEnabled()) {
            Logger.log("FramePreviewInfoManager", "corrected texture orientation:" + textureOrientation);
        }
    }
}
