// Stand-in for the native AI detection engine's MTAiEngineEnableOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.common;

public class MTAiEngineEnableOption {
    public long option;
    public final java.util.Map<Integer, Long> enabled = new java.util.HashMap<>();
}
