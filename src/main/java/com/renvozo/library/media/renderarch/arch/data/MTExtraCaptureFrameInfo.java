package com.renvozo.library.media.renderarch.arch.data;

import com.renvozo.library.media.renderarch.util.MTSize;

/**
 * What a captured frame came from: its capture id, the camera facing, its orientation and the
 * preview size.
 */
public class MTExtraCaptureFrameInfo {
    public int captureId;
    public String facing;
    public int orientation;
    public MTSize previewSize = new MTSize();
}
