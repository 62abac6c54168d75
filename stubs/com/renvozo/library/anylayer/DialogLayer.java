// Part of the AnyLayer stand-in: a layer whose content is a layout, shown with an animation style.
package com.renvozo.library.anylayer;

import android.app.Activity;

public class DialogLayer extends Layer {

    public enum AnimStyle { ALPHA, ZOOM, LEFT, TOP, RIGHT, BOTTOM }

    private AnimStyle animStyle = AnimStyle.ZOOM;

    DialogLayer(Activity activity) {
        super(activity);
    }

    public DialogLayer contentView(int layoutId) {
        setContentLayoutId(layoutId);
        return this;
    }

    public DialogLayer animStyle(AnimStyle style) {
        animStyle = style;
        return this;
    }

    public AnimStyle getAnimStyle() {
        return animStyle;
    }
}
