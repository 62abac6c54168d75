package com.renvozo.library.media.camera.render.ee.text.interaction;

import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EELayerAdsorbInfoNativeImpl;

/**
 * What a text layer snapped to while it was dragged: position lines on x and y, and an angle.
 */
public class EELayerAdsorbInfo {
    public final boolean xAdsorbed;
    public final int xLinePosition;
    public final boolean yAdsorbed;
    public final int yLinePosition;
    public final boolean angleAdsorbed;
    public final int adsorbedAngle;

    public EELayerAdsorbInfo(EELayerAdsorbInfoNativeImpl info) {
        xAdsorbed = info != null && info.xAdsorbed;
        xLinePosition = info == null ? Integer.MAX_VALUE : info.xLinePosition;
        yAdsorbed = info != null && info.yAdsorbed;
        yLinePosition = info == null ? Integer.MAX_VALUE : info.yLinePosition;
        angleAdsorbed = info != null && info.angleAdsorbed;
        adsorbedAngle = info == null ? 0 : info.adsorbedAngle;
    }
}
