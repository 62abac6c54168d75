package com.renvozo.library.media.camera.common;

/**
 * The camera a picture was taken with: its facing and the orientation the picture needs turning by.
 */
public class CameraPictureInfo {
    public boolean isFrontCamera;
    public String facing;
    public int orientation;
}
