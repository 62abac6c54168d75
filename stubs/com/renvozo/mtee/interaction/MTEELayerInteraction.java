// Stand-in for the native MTEE render engine's text layer: its texts and the transform set on it.
package com.renvozo.mtee.interaction;

import java.util.ArrayList;
import java.util.List;

public class MTEELayerInteraction {
    private final List<MTEETextInteraction> texts = new ArrayList<>();

    public MTEETextInteraction[] getTextFuncStructVector() {
        return texts.toArray(new MTEETextInteraction[0]);
    }

    public void addText(MTEETextInteraction text) {
        texts.add(text);
    }
}
