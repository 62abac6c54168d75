package com.renvozo.library.media.render.hub;

import static org.junit.Assert.assertEquals;

import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * Forcing the external frames upside down turns their texture orientation by 180 degrees, for a
 * back and a front camera, from the next time the orientation is worked out.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpsideDownTaskTest {

    /** An engine thread that runs posted work at once. */
    private static EglEngineProviderInternal engineThread() {
        return (EglEngineProviderInternal) Proxy.newProxyInstance(ForceUpsideDownTaskTest.class.getClassLoader(),
                new Class<?>[]{EglEngineProviderInternal.class}, (p, m, args) -> {
                    if (m.getName().equals("post")) {
                        ((Runnable) args[0]).run();
                        return true;
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                });
    }

    private static void forceUpsideDown(ExtFrameInputEngine engine, boolean upsideDown) {
        ForceUpsideDownTask task = new ForceUpsideDownTask();
        task.engine = engine;
        task.forceUpsideDown = upsideDown;
        task.run();
    }

    private static int textureOrientation(ExtFrameInputEngine engine) {
        return ((ExtFrameInputEngine.ExtFrameInfoManager) ExtFrameInputEngine.getInfoManager(engine)).previewInfo.textureOrientation;
    }

    @Test
    public void upsideDownTurnsTheTextureHalfwayOnTheNextUpdate() {
        ExtFrameInputEngine engine = new ExtFrameInputEngine(engineThread());
        engine.onProcessOrientationChanged(0);
        engine.setCameraFacing(false);
        assertEquals(0, textureOrientation(engine));

        forceUpsideDown(engine, true);
        assertEquals("the flag alone changes nothing yet", 0, textureOrientation(engine));
        engine.setCameraFacing(false);
        assertEquals(180, textureOrientation(engine));
        engine.onProcessOrientationChanged(90);
        assertEquals(270, textureOrientation(engine));

        // A front camera counts the sensor angle the other way: 270 upright, 90 upside down.
        engine.setCameraFacing(true);
        assertEquals(90, textureOrientation(engine));
        forceUpsideDown(engine, false);
        engine.setCameraFacing(true);
        assertEquals(270, textureOrientation(engine));
    }
}
