package com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean;

/**
 * How an effect degree is adjusted: new = current * factor + offset.
 */
public class MTDegreeInfo {
    public float offset;
    public float factor = 1f;
}
