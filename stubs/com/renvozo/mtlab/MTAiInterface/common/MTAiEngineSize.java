// Stand-in for the native AI detection engine's MTAiEngineSize (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.common;

public class MTAiEngineSize {
    public int width;
    public int height;

    public MTAiEngineSize() {
    }

    public MTAiEngineSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
