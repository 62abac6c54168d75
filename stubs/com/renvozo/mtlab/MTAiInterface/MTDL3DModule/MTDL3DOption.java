// Stand-in for the native AI detection engine's MTDL3DOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;

public class MTDL3DOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public int detectorType() { return 6; }
}
