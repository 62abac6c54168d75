// Stand-in for the native player SDK's render view interface.
package com.renvozo.mtplayer.widget;

public interface IRenderView {
    void setPlayer(MTVideoPlayer player);

    void setVideoSize(int width, int height);

    void setVideoSampleAspectRatio(int num, int den);

    boolean isSurfaceAvailable();

    void setKeepScreenOn(boolean keepScreenOn);

    void release();
}
