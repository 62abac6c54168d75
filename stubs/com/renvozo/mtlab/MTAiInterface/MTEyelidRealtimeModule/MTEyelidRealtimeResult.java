// Stand-in for the native AI detection engine's MTEyelidRealtimeResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule;

public class MTEyelidRealtimeResult {
    public float[] eyelids;
}
