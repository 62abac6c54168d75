/*
 * Maps a position from 0 to 1 onto a color by blending between the two stops around it. colors and
 * positions are parallel arrays with ascending positions.
 */
package com.renvozo.vchatbeauty.widget.seekbar;

import android.graphics.Color;

public class ColorPickGradient {
    //颜色值
    private int colors[];
    //颜色的百分比位置
    private float positions[];

    public ColorPickGradient() {
    }

    public ColorPickGradient(int colors[], float positions[]) {
        this.colors = colors;
        this.positions = positions;
    }

    /**
     * Fraction of the way from a to b: 0.3 between 0.2 and 0.6 gives 0.25. Equal a and b divide by
     * zero.
     */
    public float inverseLerp(float px, float a, float b) {
        return (px - a)/(b-a);
    }

    /**
     * A position of 1 or more gives the last color, one at or below the first stop gives the first
     * color, and one past the last stop but under 1 gives white.
     */
    public int colorAt(float position) {
        //位置大于等于1时取最后一个颜色
        if(position >= 1) {
            return this.colors[this.colors.length-1];
        }

        for(int i = 0 ; i < positions.length ; i ++) {
            float stop = positions[i];
            if(position <= stop) {
                if(i == 0) {
                    return colors[0];
                }
                int color0 = this.colors[i-1];
                int color1 = colors[i];
                float stop0 = positions[i-1];
                return blendColor(color0, color1, inverseLerp(position, stop0, stop));
            }
        }
        return Color.WHITE;
    }

    /**
     * Each channel is blended and rounded half up by adding 0.5 before truncation, so red from 0
     * to 255 at 0.5 gives 128. Alpha is forced to 255.
     */
    public int blendColor(int color0, int color1, float factor) {
        int red0 = Color.red(color0);
        int blue0 = Color.blue(color0);
        int green0 = Color.green(color0);
        int red1 = Color.red(color1);
        int blue1 = Color.blue(color1);
        int green1 = Color.green(color1);

        return Color.argb(
                0xff,
                (int)(red0 + ((red1-red0) * factor + 0.5)),
                (int)(green0 + ((green1-green0) * factor + 0.5)),
                (int)(blue0 + ((blue1-blue0) * factor + 0.5))
        );
    }
}
