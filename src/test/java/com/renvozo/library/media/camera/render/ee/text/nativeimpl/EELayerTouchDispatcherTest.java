/*
 * Checks EELayerTouchDispatcher with one text layer wrapped around an engine MTEELayerInteraction,
 * centred at (0.3, 0.3) on a 1000x1000 canvas. onTouchBegin, onTouchMove and onTouchEnd only queue
 * events; they take effect on processPendingEvents. container.refresh then writes the layer's
 * place back to the engine layer, whose centerX and centerY the tests read. A Recorder callback
 * logs moving, editing and touching changes as strings in events.
 */
package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.render.ee.text.interaction.EEEditDrawingInfo;
import com.renvozo.mtee.interaction.MTEELayerInteraction;
import com.renvozo.mtee.interaction.MTEETextInteraction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Text layers edited by touch: a finger drags the engine's text layer, snapping to the centre line. */
@RunWith(RobolectricTestRunner.class)
public class EELayerTouchDispatcherTest {
    private final List<String> events = new ArrayList<>();
    private MTEELayerInteraction engineLayer;
    private EELayerContainerNativeImpl container;
    private EELayerTouchDispatcher dispatcher;
    private EETextLayerNativeImpl layer;

    @Before
    public void setUp() {
        // Layer id "title" with its centre at (0.3, 0.3) in the canvas fractions the tests use;
        // the one text added gives the layer content to select.
        engineLayer = new MTEELayerInteraction("title", 0.3f, 0.3f, 200, 100);
        engineLayer.addText(new MTEETextInteraction());
        container = new EELayerContainerNativeImpl();
        dispatcher = container.getTouchDispatcher();
        layer = new EETextLayerNativeImpl(engineLayer);
        container.setCanvasSize(1000, 1000);
        // The container gets its layers before the dispatcher is pointed at the container and its
        // native layers, and then given the canvas size.
        container.setLayers(Collections.singletonList(layer), Collections.singletonList(layer.getTextLayer()));
        dispatcher.setContainer(container);
        dispatcher.setTextLayers(container.getNativeLayers());
        dispatcher.setCanvasSize(1000, 1000, 1);
        dispatcher.addCallback(new Recorder());
    }

    /** A tap selects the layer, then a finger drags it. */
    private void drag(float fromX, float y, float... toXs) {
        dispatcher.onTouchBegin(fromX, y, 0);
        dispatcher.processPendingEvents();
        dispatcher.onTouchEnd(fromX, y, 0);
        dispatcher.processPendingEvents();
        dispatcher.onTouchBegin(fromX, y, 0);
        dispatcher.processPendingEvents();
        for (float toX : toXs) {
            dispatcher.onTouchMove(toX, y, 0);
            dispatcher.processPendingEvents();
        }
        dispatcher.onTouchEnd(toXs[toXs.length - 1], y, 0);
        dispatcher.processPendingEvents();
        container.refresh();
    }

    @Test
    public void aFingerDragsTheTextLayerAndTheEngineGetsItsNewPlace() {
        // Dragging from x 0.3 to 0.45 moves the centre to 0.45 and leaves y at 0.3. A moving:true
        // report must come first, with a moving:false report after it.
        drag(0.3f, 0.3f, 0.45f);
        assertEquals(0.45f, engineLayer.centerX, 1e-3f);
        assertEquals(0.3f, engineLayer.centerY, 1e-3f);
        assertTrue(events.indexOf("moving:true") >= 0);
        assertTrue(events.lastIndexOf("moving:false") > events.indexOf("moving:true"));
    }

    @Test
    public void aMoveAndReleaseInOneBatchStillMovesTheLayer() {
        // The first drag leaves the layer at 0.35. The move to 0.4 and the release at 0.45 are
        // then queued together and processed in one call, and the release position must still
        // count.
        drag(0.3f, 0.3f, 0.35f);
        dispatcher.onTouchBegin(0.35f, 0.3f, 0);
        dispatcher.processPendingEvents();
        dispatcher.onTouchMove(0.4f, 0.3f, 0);
        dispatcher.onTouchEnd(0.45f, 0.3f, 0);
        dispatcher.processPendingEvents();
        container.refresh();
        assertEquals(0.45f, engineLayer.centerX, 1e-3f);
    }

    @Test
    public void aLayerDraggedNearTheCentreLineSnapsOntoIt() {
        // The threshold and release distance are passed as plain numbers; addAdsorbLine(0, 0) adds
        // the line the test expects the layer to snap to.
        dispatcher.setAdsorbEnabled(true);
        dispatcher.setAdsorbThreshold(8);
        dispatcher.setAdsorbReleaseDistance(25);
        dispatcher.addAdsorbLine(0, 0);
        // The moves 0.49 and 0.497 lie 10 and 3 canvas units from the centre at 500; the layer
        // must end exactly on 0.5.
        drag(0.3f, 0.3f, 0.4f, 0.49f, 0.497f);
        assertEquals(0.5f, engineLayer.centerX, 1e-4f);
    }

    @Test
    public void releasingTheSelectionReportsTheReleasedLayer() {
        // Selecting the layer and then clearing the selection must report editing false for
        // "title", not for a null layer; the message prints all events on failure.
        dispatcher.setSelectedLayer(layer);
        dispatcher.setSelectedLayer(null);
        assertTrue(events.contains("editing:title:true"));
        assertTrue(events.toString(), events.contains("editing:title:false"));
    }

    /**
     * Records only moving, editing and touching changes; onLayerSelected asserts inside the
     * callback that the dispatcher selected the test's own layer.
     */
    private class Recorder implements EETextInteractionCallbackInternal {
        @Override
        public void onLayerClick(EELayerNativeImpl layer) {
        }

        @Override
        public void onEditDrawingInfoChanged(EETextLayerNativeImpl layer, EEEditDrawingInfo info, int rotation) {
        }

        @Override
        public void onEditTextChanged(EETextNativeImpl text, boolean isFingerDown) {
        }

        @Override
        public void onEditingStateChanged(EETextLayerNativeImpl textLayer, boolean isEditing) {
            events.add("editing:" + (textLayer == null ? null : textLayer.getLayerId()) + ":" + isEditing);
        }

        @Override
        public void onLayerSelected(EETextLayerNativeImpl layer) {
            assertSame(EELayerTouchDispatcherTest.this.layer, layer);
        }

        @Override
        public void onLayerAdsorb(EETextLayerNativeImpl layer, EELayerAdsorbInfoNativeImpl adsorbInfo) {
        }

        @Override
        public void onCustomVertex(EETextLayerNativeImpl layer, int type, int index) {
        }

        @Override
        public void onLayerTouchMoved(EETextLayerNativeImpl layer) {
        }

        @Override
        public void onLayerMovingChanged(boolean isMoving) {
            events.add("moving:" + isMoving);
        }

        @Override
        public void invalidClickEvent() {
        }

        @Override
        public void onTouchStateChanged(boolean touching) {
            events.add("touching:" + touching);
        }

        @Override
        public void onLayerTouchEnd(EETextLayerNativeImpl layer, boolean picWall) {
        }
    }
}
