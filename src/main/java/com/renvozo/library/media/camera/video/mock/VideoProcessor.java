/*
 * Empty marker type through which ProcessorHolder and VideoSourceManager hold the texture
 * processor.
 */
package com.renvozo.library.media.camera.video.mock;

public interface VideoProcessor {
}
