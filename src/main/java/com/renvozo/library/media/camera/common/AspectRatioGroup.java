/*
 * Fixed ratios stored as width = short side and height = long side, so getValue gives long over
 * short. The full-screen ratio instead reads the screen size last passed to setScreenSize and is
 * zero in both sides and value until that call.
 */
package com.renvozo.library.media.camera.common;

/**
 * The aspect ratios the camera offers; the full screen's follows the screen size set.
 */
public final class AspectRatioGroup {
    /**
     * A separate instance from AspectRatio.FULL_SCREEN, with sizes that track the screen.
     */
    public static final AspectRatio FULL_SCREEN = new FullScreenRatio();
    /**
     * Stored as 9 by 16, so getValue is 16/9 ≈ 1.778; 4:3 gives 1.333 and 1:1 gives 1.
     */
    public static final AspectRatio RATIO_16_9 = new AspectRatio("[AspectRatio 16:9]", 9.0F, 16.0F);
    public static final AspectRatio RATIO_4_3 = new AspectRatio("[AspectRatio 4:3]", 3.0F, 4.0F);
    public static final AspectRatio RATIO_1_1 = new AspectRatio("[AspectRatio 1:1]", 1.0F, 1.0F);
    public static final AspectRatio DEFAULT = RATIO_4_3;
    public static final AspectRatio PRIMARY_RATIO = RATIO_4_3;
    public static final AspectRatio SECONDARY_RATIO = RATIO_16_9;

    private static volatile int screenWidth;
    private static volatile int screenHeight;

    private AspectRatioGroup() {
    }

    public static void setScreenSize(int width, int height) {
        // The order of the arguments does not matter: setScreenSize(1920, 1080) stores width 1080
        // and height 1920.
        screenWidth = Math.min(width, height);
        screenHeight = Math.max(width, height);
    }

    private static final class FullScreenRatio extends AspectRatio {
        FullScreenRatio() {
            super("[AspectRatio FULL_SCREEN]", 0.0F, 0.0F);
        }

        @Override
        public float getWidth() {
            return screenWidth;
        }

        @Override
        public float getHeight() {
            return screenHeight;
        }

        @Override
        public float getValue() {
            // Zero until a screen size has been set, the same rule as AspectRatio.getValue.
            if (screenWidth == 0 || screenHeight == 0) {
                return 0;
            }
            // The cast avoids integer division: 2400 by 1080 gives ≈ 2.222 instead of 2.
            return (float) screenHeight / screenWidth;
        }
    }
}
