package com.renvozo.library.media.camera.component.videorecorder;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Stands in for the device camera's frame clock, which Robolectric's SurfaceTexture leaves at 0:
 * a frame's timestamp is the time it is read (nanoseconds of the boot clock, as on a device).
 */
@Implements(SurfaceTexture.class)
public class ShadowStampedSurfaceTexture extends ShadowSurfaceTexture {
    @Implementation
    protected long getTimestamp() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
