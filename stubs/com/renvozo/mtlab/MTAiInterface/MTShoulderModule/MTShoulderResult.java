// Stand-in for the native AI detection engine's MTShoulderResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTShoulderModule;

public class MTShoulderResult {
    public MTShoulder[] shoulders;
}
