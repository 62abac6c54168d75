package com.renvozo.library.media.renderarch.arch;

import com.renvozo.library.media.renderarch.gles.EglCore;

import com.renvozo.library.media.RenderProducer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.consumer.CameraConsumer;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.producer.ProducerDetectDataType;
import com.renvozo.library.media.renderarch.config.MTHubType;

/**
 * The render partners of a pipeline (input, producer on the primary thread, consumer on the render
 * thread) and their life: all of them are prepared on activation and stopped and released on
 * deactivation, input first. After a fatal error the lifecycle is off and activation does nothing.
 */
public class RenderPartnerLifecycleManager {
    private static final int PRODUCER_MAX_IMAGES = 3;
    private final String tag;
    private final MTEngine engine;
    private final RenderProducer producer;
    private final CameraConsumer consumer;
    private volatile AbsInput input;
    private NodesServer nodesServer;
    private volatile boolean available = true;
    private volatile boolean active;

    public RenderPartnerLifecycleManager(String name, MTEngine engine, @ProducerDetectDataType int detectDataType,
                                         AbsInput input, @MTHubType int hubType) {
        this.tag = name + "RenderPartnerLifecycle";
        this.engine = engine;
        this.input = input;
        this.producer = new RenderProducer(name, engine.getPrimaryEngine(), detectDataType, PRODUCER_MAX_IMAGES, hubType);
        this.consumer = new CameraConsumer(name, engine.getRenderEngine(), engine.getRenderEngine(), hubType);
    }

    public RenderProducer getProducer() {
        return producer;
    }

    /** The render thread's context, which a recorder's own thread shares. */
    public EglCore getSharedContext() {
        return engine.getRenderEngine().getEglCore();
    }

    public CameraConsumer getConsumer() {
        return consumer;
    }

    public void setInput(AbsInput input) {
        this.input = input;
    }

    public AbsInput getInput() {
        return input;
    }

    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /** Off after a fatal error: activation does nothing until it is on again. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isActive() {
        return active;
    }

    /** Prepares the partners on their threads (the engine must be prepared). */
    public void activate() {
        if (!available) {
            Logger.error(tag, "activate render partners but the lifecycle is off");
            return;
        }
        AbsInput in = input;
        if (in != null) {
            in.prepare();
        }
        producer.prepare();
        consumer.prepare();
        active = true;
    }

    /**
     * Stops the partners and releases them on their threads; forceFinish waits for each stop to
     * have run before going on.
     */
    public void deactivate(boolean forceFinish) {
        AbsInput in = input;
        if (in != null) {
            in.postStop(null, forceFinish);
            in.release();
        }
        producer.postStop(null, forceFinish);
        producer.release();
        consumer.postStop(new Runnable() {
            @Override
            public void run() {
                consumer.onPause();
            }
        }, forceFinish);
        consumer.release();
        active = false;
    }
}
