package com.renvozo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the host does with frames that Robolectric's camera and SurfaceTexture never produce on their own. */
public final class HostFrames {
    private HostFrames() {
    }

    /** A producer queued a frame into the SurfaceTexture: its frame-available listener hears it. */
    public static void post(SurfaceTexture texture) throws Exception {
        Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(texture));
    }

    /**
     * The camera delivers preview frames (its preview data, then its texture's new frame) until done;
     * at most 30 s, a bound only for a run that never gets there (a busy machine's frames take longer).
     */
    public static void deliver(Camera device, SurfaceTexture texture, boolean idleMain, BooleanSupplier done)
            throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            post(texture);
            Thread.sleep(20);
            if (idleMain) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }
}
