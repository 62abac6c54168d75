package com.renvozo.library.media.camera.component.videorecorder.audio;

/** Makes the audio tempo an audio processor uses for one recording. */
public interface AudioTempoFactory {
    AudioTempo create();
}
