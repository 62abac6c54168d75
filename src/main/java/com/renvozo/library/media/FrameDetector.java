package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;

/**
 * Detects on the pixels of a frame (null when nothing was detected).
 */
public interface FrameDetector {
    DetectData detect(DetectFrameData frameData);
}
