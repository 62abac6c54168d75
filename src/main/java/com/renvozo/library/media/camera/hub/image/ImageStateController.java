/*
 * Keeps a pending-task count, an active flag and an integer state under one lock, and returns the
 * state to 0 when the count runs out or the pipeline turns active or inactive. Each processed
 * result or error first decrements the count. Results then hand their detect data to the callback,
 * and both results and errors are forwarded to every HubNodesImageProcessObservers on the bound
 * server. A null input in those reports is replaced by lastInputData, so observers receive null
 * unless onImageInputDataUpdate ran earlier.
 */
package com.renvozo.library.media.camera.hub.image;

import androidx.annotation.MainThread;

import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesImageProcessObservers;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageBitmapOutputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageFboOutputData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageStateController
        extends BaseNodesObject
        implements ImageStateObservers {
    /**
     * Written by onImageInputDataUpdate and read without the lock by the three result handlers;
     * volatile makes the latest write visible to those reads. It stays null until the first
     * update.
     */
    public volatile MTImageInputData lastInputData;

    /**
     * Inside this class it is assigned only by switchState, and resetState and decrementCount only
     * ever drive it back to 0.
     */
    public volatile int state = 0;
    /**
     * Guards active, state changes and the count's decrement-and-clamp, so a reset cannot
     * interleave with a half-finished decrement.
     */
    public final Object lock = new Object();
    /**
     * Set to 0 by resetState; decrementCount lowers it by one per finished image and puts it back
     * to 0 if it goes negative.
     */
    public final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Read and written under lock in this class; it starts false, so decrements are ignored until
     * onPipelineActive runs.
     */
    public boolean active;

    /**
     * When set, it is cast to ImageHub.DetectDataCallback on every processed result, so any other
     * ImageStateCallback implementation makes onImageProcessed throw ClassCastException.
     */
    public ImageStateCallback callback;

    public ImageStateController() {
        this(0);
    }

    public ImageStateController(int i) {
    }

    // 更新管线待处理任务数
    @Override
    public void onImageProcessed(MTImageInputData inputData, MTImageFboOutputData outputData, DetectData data) {
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl", "onImageProcessed fbo input:" + (inputData == null ? "null" : inputData.getId()) + " out:" + (outputData == null ? "null" : outputData.getFbo()));
        }
        // Runs before the callback and observers, so by the time they are told, the count and
        // possibly the state are already updated.
        decrementCount();
        if (callback != null) {
            ((ImageHub.DetectDataCallback) callback).onDetectData(data);
        }
        NodesServer server = getNodesServer();
        ArrayList<NodesObserver> observers = server == null ? null : server.getNodesObservers();
        // A missing server or observer list gives size 0, so the loop is skipped instead of
        // throwing.
        int size = observers == null ? 0 : observers.size();
        // A null input is reported as lastInputData, the last value passed to onImageInputDataUpdate.
        for (int i = 0; i < size; i++) {
            // Other observers on the server are passed over.
            if (observers.get(i) instanceof HubNodesImageProcessObservers) {
                ((HubNodesImageProcessObservers) observers.get(i))
                        .onImageProcessed(inputData == null ? lastInputData : inputData, outputData);
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl", "afterStopProcessing");
        }
    }

    @Override
    public void onImageProcessed(MTImageInputData inputData, MTImageBitmapOutputData outputData, DetectData data) {
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl", "onImageProcessed bitmap input:" + (inputData == null ? "null" : inputData.getId()) + " out:" + (outputData == null ? "null" : outputData.getBitmap()));
        }
        // Same order as the FBO overload: decrement, callback, then observers, with a null input
        // replaced by lastInputData.
        decrementCount();
        if (callback != null) {
            ((ImageHub.DetectDataCallback) callback).onDetectData(data);
        }
        NodesServer server = getNodesServer();
        ArrayList<NodesObserver> observers = server == null ? null : server.getNodesObservers();
        int size = observers == null ? 0 : observers.size();
        for (int i = 0; i < size; i++) {
            if (observers.get(i) instanceof HubNodesImageProcessObservers) {
                ((HubNodesImageProcessObservers) observers.get(i))
                        .onImageProcessed(inputData == null ? lastInputData : inputData, outputData);
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl", "afterStopProcessing");
        }
    }

    @Override
    public void onPipelineInactiveFinish() {

    }

    @Override
    public void onPipelineActive(String processorName, int stage) {
        // onPipelineActive marks the controller active and onPipelineInactive marks it inactive. Both then clear the count and
        // return state to 0.
        synchronized (lock) {
            active = true;
        }
        resetState();
    }

    @Override
    public void onPipelineInactive(String processorName, int stage) {
        synchronized (lock) {
            active = false;
        }
        resetState();
    }

    /**
     * A repeated state is only logged, never rejected, and is still assigned. resetState and
     * decrementCount call this while already holding lock, which works because Java monitors are
     * reentrant.
     */
    @MainThread
    public final void switchState(int state) {
        synchronized (lock) {
            if (state == this.state && Logger.isEnabled()) {
                Logger.debug("MTImageStateControllerImpl", "the switchState action is repeated :" + state);
            }
            int previous = this.state;
            this.state = state;
            if (Logger.isEnabled()) {
                Logger.debug("MTImageStateControllerImpl", "switchState from:" + previous + " to:" + state);
            }
        }
    }

    /**
     * Zeroes the count and sets state 0 within one lock hold, so no decrementCount can land
     * between the two steps.
     */
    public final void resetState() {
        synchronized (lock) {
            pendingCount.set(0);
            if (Logger.isEnabled()) {
                Logger.debug("MTImageStateControllerImpl", "refresh resetState");

            }
            switchState(0);
        }
    }

    public final void decrementCount() {
        synchronized (lock) {
            if (!active) {
                if (Logger.isEnabled()) {
                    Logger.debug("MTImageStateControllerImpl", "refresh count decrement ignore, curr state is inactive:" + pendingCount.get());
                }
                return;
            }
            int count = pendingCount.decrementAndGet();
            if (Logger.isEnabled()) {
                Logger.debug("MTImageStateControllerImpl", "refresh count decrement:" + count);
            }
            // Example: count 0 becomes -1 here, is put back to 0 and logged as an error; count 1
            // becomes 0 and skips this branch.
            if (count < 0) {
                pendingCount.set(0);
                if (Logger.isEnabled()) {
                    Logger.error("MTImageStateControllerImpl", "refresh count less 0, state manager error, reset state count");
                }
            }
            // Both reaching 0 and the negative case return the state to 0.
            if (count <= 0) {
                switchState(0);
            }
        }
    }

    @Override
    public void onImageProcessedError(MTImageInputData inputData, String errorCode, String errorMsg) {
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl", "onImageProcessed bitmap input:" + (inputData == null ? "null" : inputData.getId()) + " code:" + errorCode + " msg:" + errorMsg);
        }
        if (Logger.isEnabled()) {
            Logger.error("MTImageStateControllerImpl", "onImageProcessedError,code:" + errorCode + ",msg:" + errorMsg);
        }
        // Errors count as finished images too but, unlike results, give the callback nothing.
        decrementCount();
        NodesServer server = getNodesServer();
        ArrayList<NodesObserver> observers = server == null ? null : server.getNodesObservers();
        int size = observers == null ? 0 : observers.size();
        for (int i = 0; i < size; i++) {
            if (observers.get(i) instanceof HubNodesImageProcessObservers) {
                ((HubNodesImageProcessObservers) observers.get(i))
                        .onImageProcessedError(inputData == null ? lastInputData : inputData, errorCode, errorMsg);
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl", "afterStopProcessing");
        }
    }

    /**
     * A null update is stored as well, after which null inputs in later reports are forwarded as
     * null.
     */
    @Override
    public void onImageInputDataUpdate(MTImageInputData inputData) {
        if (Logger.isEnabled()) {
            Logger.debug("MTImageStateControllerImpl","onImageInputDataUpdate:" + (inputData == null ? "null" : inputData.getId()));
        }
        this.lastInputData = inputData;
    }
}
