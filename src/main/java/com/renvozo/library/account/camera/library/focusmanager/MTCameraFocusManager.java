/*
 * A camera component that turns each accepted tap into one camera area around the tap point and
 * hands it to the camera as focus area, metering area or both, chosen by the touch action, then
 * centres an optional focus view on the tap. The focus view is found by id from the layout's root
 * view once the camera view exists. Settings come only from the Builder, whose build copies area
 * size, focus view id and touch action into the component.
 */
package com.renvozo.library.account.camera.library.focusmanager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCameraComponent;
import com.renvozo.library.account.camera.library.MTCameraLayout;

import java.util.Collections;
import java.util.List;

/**
 * Touch focus of the account camera: a tap on the preview focuses (and meters, as its action
 * says) on an area of the set size around the tap, and moves the focus view there.
 */
public class MTCameraFocusManager extends MTCameraComponent {

    /**
     * Chooses which of the focus and metering lists a tap fills; NONE makes every tap unhandled.
     */
    public enum Action {
        NONE, FOCUS_ONLY, METERING_ONLY, FOCUS_AND_METERING
    }

    /**
     * The tapped area's size in layout pixels, centred on the tap.
     */
    private final int areaWidth;
    private final int areaHeight;
    private final int focusViewId;
    private final Action touchAction;
    private View focusView;

    private MTCameraFocusManager(Builder builder) {
        areaWidth = builder.areaWidth;
        areaHeight = builder.areaHeight;
        focusViewId = builder.focusViewId;
        touchAction = builder.touchAction;
    }

    @Override
    public void onViewCreated(@NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
        View root = layout.getRootView();
        // An id of 0 means no focus view; the search starts at the root view, so the focus view
        // may sit outside the camera layout.
        focusView = focusViewId == 0 || root == null ? null : root.findViewById(focusViewId);
    }

    @Override
    public boolean onTap(@NonNull MTCameraLayout layout, MotionEvent event) {
        MTCamera camera = getCamera();
        // An unmeasured layout would make toArea divide by zero, so such taps are declined as
        // unhandled.
        if (camera == null || touchAction == Action.NONE || layout.getWidth() == 0 || layout.getHeight() == 0) {
            return false;
        }
        // Example: layout 1080x1920, tap (540,960), area 200x200 gives rect (-186,-105,185,104),
        // since 440*2000/1080 - 1000 = -186 and 1060*2000/1920 - 1000 = 104 after integer
        // division.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Camera areas run from -1000 to 1000 across the view on both axes.
        Rect rect = new Rect(toArea(x - areaWidth / 2, layout.getWidth()), toArea(y - areaHeight / 2, layout.getHeight()),
                toArea(x + areaWidth / 2, layout.getWidth()), toArea(y + areaHeight / 2, layout.getHeight()));
        List<MTCamera.Area> areas = Collections.singletonList(new MTCamera.Area(1000, rect));
        boolean focus = touchAction == Action.FOCUS_ONLY || touchAction == Action.FOCUS_AND_METERING;
        boolean metering = touchAction == Action.METERING_ONLY || touchAction == Action.FOCUS_AND_METERING;
        // Whichever list the action doesn't ask for is passed as null.
        camera.setFocusAndMeteringAreas(focus ? areas : null, metering ? areas : null);
        if (focusView != null) {
            // Adding the layout's own x and y places the view correctly only when it shares the
            // layout's parent coordinates.
            focusView.setX(layout.getX() + x - focusView.getWidth() / 2f);
            focusView.setY(layout.getY() + y - focusView.getHeight() / 2f);
            focusView.setVisibility(View.VISIBLE);
        }
        // Any accepted tap counts as handled, with or without a focus view.
        return true;
    }

    private static int toArea(int pixel, int size) {
        // Integer division truncates toward zero, and the clamp keeps edge taps inside
        // -1000..1000, so an area near an edge shrinks instead of shifting inward.
        int value = pixel * 2000 / size - 1000;
        return Math.max(-1000, Math.min(1000, value));
    }

    public static class Builder {
        private final int areaWidth;
        private final int areaHeight;
        private int focusViewId;
        private Action touchAction = Action.NONE;
        private boolean touchFocusDelayed;
        private Action autoAction = Action.NONE;
        private boolean autoFocusEnabled;

        /**
         * Area size is fixed here; the focus view id defaults to 0 and both actions to NONE until
         * set.
         */
        public Builder(int areaWidth, int areaHeight) {
            this.areaWidth = areaWidth;
            this.areaHeight = areaHeight;
        }

        public Builder setFocusViewId(int focusViewId) {
            this.focusViewId = focusViewId;
            return this;
        }

        public Builder setTouchFocusAction(Action action, boolean delayed) {
            this.touchAction = action;
            this.touchFocusDelayed = delayed;
            return this;
        }

        public Builder setAutoFocusAction(Action action, boolean enabled) {
            this.autoAction = action;
            this.autoFocusEnabled = enabled;
            return this;
        }

        public MTCameraFocusManager build() {
            return new MTCameraFocusManager(this);
        }
    }
}
