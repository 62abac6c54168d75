package com.renvozo.library.media.camera.render.ee.text.interaction;

import java.util.List;

/**
 * A text layer of the loaded effect and its texts.
 */
public interface EETextLayer {
    String getId();

    List<EEText> getTexts();
}
