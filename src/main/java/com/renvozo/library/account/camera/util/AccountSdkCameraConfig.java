package com.renvozo.library.account.camera.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCameraSizePicker;

/**
 * The ID-card camera's settings: the facing the page asks for (0 front, else back), the largest
 * 4:3 picture size up to 1920 x 1440, and the largest preview size of the picture's ratio up to
 * 1280 x 960.
 */
public class AccountSdkCameraConfig extends MTCamera.CameraConfig {
    private static final float PICTURE_RATIO = 4f / 3f;
    private final int facing;

    public AccountSdkCameraConfig(int facing) {
        this.facing = facing;
    }

    @Override
    protected MTCamera.Facing chooseFacing(boolean isFrontFacing, boolean hasBackCamera) {
        return facing == 0 ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK;
    }

    @Override
    protected MTCamera.FlashMode chooseFlashMode(@NonNull MTCamera.CameraInfo cameraInfo) {
        return MTCamera.FlashMode.OFF;
    }

    @Override
    protected MTCamera.PictureSize choosePictureSize(@NonNull MTCamera.CameraInfo cameraInfo) {
        MTCameraSizePicker picker = new MTCameraSizePicker();
        picker.addFilter(new MTCameraSizePicker.AspectRatioFilter(PICTURE_RATIO));
        picker.addFilter(new MTCameraSizePicker.SizeLimitFilter(1440, 1920, 1));
        // The sizes come smallest first, so 100 percent takes the largest one left.
        return picker.selectSize(cameraInfo.getSupportedPictureSizes(), 100, null);
    }

    @Override
    protected MTCamera.PreviewSize choosePreviewSize(@NonNull MTCamera.CameraInfo cameraInfo, @Nullable MTCamera.PictureSize pictureSize) {
        MTCamera.Size ratioOf = pictureSize != null ? pictureSize : cameraInfo.getPictureSize();
        MTCameraSizePicker picker = new MTCameraSizePicker();
        if (ratioOf != null) {
            picker.addFilter(new MTCameraSizePicker.AspectRatioFilter((float) ratioOf.width / ratioOf.height));
        }
        picker.addFilter(new MTCameraSizePicker.SizeLimitFilter(960, 1280, 1));
        return picker.selectSize(cameraInfo.getSupportedPreviewSizes(), 100, null);
    }
}
