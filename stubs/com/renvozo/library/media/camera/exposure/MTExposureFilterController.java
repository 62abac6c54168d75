// Stand-in for the exposure filter module's controller (a filter of the outside render engine, not
// served): the exposure bias the app sets on it, which the stand-in hands to the camera; no filter is drawn.
package com.renvozo.library.media.camera.exposure;

public interface MTExposureFilterController {

    /** The exposure bias to draw with; 0 is none. */
    void setExposureBias(float bias);
}
