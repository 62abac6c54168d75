package com.renvozo.library.account.camera.library.component;

/** Pinch zoom of the account camera: what a zoom's listener hears. */
public class MTCameraZoomer {

    public interface OnPinchZoomListener {
        void onPinchZoomBegin();

        void onZoomChanged(int degree);

        void onPinchZoomEnd();
    }
}
