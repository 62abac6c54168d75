/*
 * Keeps one MediaActionSound for the whole process behind a single instance. load creates it and
 * preloads the shutter click only when none exists, playShutter does nothing before a load or
 * after a release, and release frees it so the next load builds a new one. Each method is
 * synchronized, so calls from different threads do not race on the field.
 */
package com.renvozo.library.media.camera.util;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * The shutter sound, loaded while a camera is open.
 */
public final class MediaActionSoundHelper {
    private static final MediaActionSoundHelper INSTANCE = new MediaActionSoundHelper();

    private MediaActionSound sound;

    private MediaActionSoundHelper() {
    }

    public static MediaActionSoundHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void load(Context context) {
        if (sound == null) {
            sound = new MediaActionSound();
            sound.load(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public synchronized void playShutter() {
        if (sound != null) {
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public synchronized void release() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }
}
