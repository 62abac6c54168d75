package com.renvozo.library.media.camera.nodes;

import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;

/**
 * A node that provides data for the frames of the hub's pipeline (detections): the producer asks
 * it for the data of a frame, and the render thread hands that data back to it with the frame.
 */
public interface NodesNormalProvider extends Nodes {
    /** A key naming this provider (its data travels with the frame under this key). */
    String getProviderKey();

    /** The data of this frame (on the producer's detection), or null for none. */
    default Object provide(DetectFrameData frameData) {
        return null;
    }

    /** Whether the data comes back with the frame on the render thread. */
    default boolean needSendData() {
        return false;
    }

    /** The frame's data on the render thread, with the frame. */
    default void send(Object data, RenderFrameData frameData) {
    }

    /** The data of a frame that was dropped. */
    default void recycle(Object data) {
    }
}
