package com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean;

import java.util.HashMap;

/**
 * The adjustments of one effect degree by age: each map holds one entry, keyed by the upper age (as
 * text) it applies to, in rising order.
 */
public class MTEffectParamEnhanceItem {
    public String effectName;
    public HashMap<String, MTDegreeInfo>[] ageDegrees;
}
