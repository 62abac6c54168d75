package com.renvozo.vchatbeauty.widget.seekbar;

import android.content.res.Resources;
import android.util.TypedValue;

// Unit conversions for the seek bars, from the system's display metrics.
public final class BubbleUtils {
    private BubbleUtils() {
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
