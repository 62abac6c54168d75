// Stand-in for the native AI detection engine's MTImageRecognitionOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule;

public class MTImageRecognitionOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public int deviceType;
    public int detectorType() { return 9; }
}
