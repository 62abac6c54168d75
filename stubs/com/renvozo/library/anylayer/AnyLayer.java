// Part of the AnyLayer stand-in: the entry point.
package com.renvozo.library.anylayer;

import android.app.Activity;

public final class AnyLayer {
    private AnyLayer() {
    }

    public static DialogLayer dialog(Activity activity) {
        return new DialogLayer(activity);
    }
}
