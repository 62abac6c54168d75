package com.renvozo.library.media.camera.hub;

/**
 * The helper a VideoRecorderHolder keeps beside its recorder and audio processor.
 */
public final class VideoRecorderHelper {
}
