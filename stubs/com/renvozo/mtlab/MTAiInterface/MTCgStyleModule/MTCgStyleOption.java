// Stand-in for the native AI detection engine's MTCgStyleOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTCgStyleModule;

public class MTCgStyleOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public int detectorType() { return 5; }
}
