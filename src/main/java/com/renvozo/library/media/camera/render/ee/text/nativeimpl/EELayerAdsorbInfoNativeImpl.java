package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

/**
 * Snap state of one layer while it is dragged: for each of x, y and angle, whether snapping is
 * armed (the layer has been far enough from the lines), whether it is snapped and to which line.
 */
public class EELayerAdsorbInfoNativeImpl {
    public boolean xAdsorbArmed;
    public boolean xAdsorbed;
    public int xLineIndex = -1;
    public int xLinePosition = Integer.MAX_VALUE;
    public boolean yAdsorbArmed;
    public boolean yAdsorbed;
    public int yLineIndex = -1;
    public int yLinePosition = Integer.MAX_VALUE;
    public boolean angleAdsorbArmed;
    public boolean angleAdsorbed;
    public int angleIndex = -1;
    public int adsorbedAngle;
    public int angleOffset;
}
