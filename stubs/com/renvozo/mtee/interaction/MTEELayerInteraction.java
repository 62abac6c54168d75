// Stand-in for the native MTEE render engine's text layer: its texts and the transform set on it
// (centre as 0..1 of the canvas, box size in canvas pixels at scale 1, scale, rotation in radians).
package com.renvozo.mtee.interaction;

import java.util.ArrayList;
import java.util.List;

public class MTEELayerInteraction {
    private final List<MTEETextInteraction> texts = new ArrayList<>();
    public String id = "";
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public final float defaultCenterX;
    public final float defaultCenterY;
    public int width;
    public int height;
    public float scale = 1f;
    public float rotation;
    public boolean visible = true;

    public MTEELayerInteraction() {
        this("", 0.5f, 0.5f, 0, 0);
    }

    public MTEELayerInteraction(String id, float centerX, float centerY, int width, int height) {
        this.id = id;
        this.centerX = this.defaultCenterX = centerX;
        this.centerY = this.defaultCenterY = centerY;
        this.width = width;
        this.height = height;
    }

    public MTEETextInteraction[] getTextFuncStructVector() {
        return texts.toArray(new MTEETextInteraction[0]);
    }

    public void addText(MTEETextInteraction text) {
        texts.add(text);
    }
}
