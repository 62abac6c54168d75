// Stand-in for the native AI detection engine's MTEyelidRealtimeOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule;

public class MTEyelidRealtimeOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public int modelType;
    public int detectorType() { return 8; }
}
