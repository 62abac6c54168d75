package com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean;

import java.util.List;

/**
 * The age adjustments of effect degrees, for which faces: genderType 1 men only, 2 women only,
 * 3 everyone.
 */
public class MTEffectParamEnhanceGroup {
    public int genderType = 3;
    public List<MTEffectParamEnhanceItem> items;

    @Override
    public String toString() {
        return "MTEffectParamEnhanceGroup{gender=" + genderType + ", items=" + (items == null ? 0 : items.size()) + "}";
    }
}
