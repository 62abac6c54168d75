// Stand-in for the native AI detection engine's MTAiEngineOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.common;

public abstract class MTAiEngineOption {
    public long option;
    public void clearOption() { option = 0; }
    public void syncOption() { }
    public long getNativeInstance() { return 0; }
    public int detectorType() { return 0; }
}
