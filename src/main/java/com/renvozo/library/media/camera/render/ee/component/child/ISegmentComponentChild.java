package com.renvozo.library.media.camera.render.ee.component.child;

import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;

/**
 * A renderer hung under the segment component: it gets each segment result, and while enabled makes the
 * component ask for the half-body mask.
 */
public interface ISegmentComponentChild {
    void onDetectedSegmentData(MTSegmentResult result);

    boolean isSupported();

    boolean isEnabled();
}
