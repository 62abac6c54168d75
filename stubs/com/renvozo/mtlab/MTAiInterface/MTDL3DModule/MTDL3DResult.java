// Stand-in for the native AI detection engine's MTDL3DResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;

public class MTDL3DResult {
    public MTDL3D[] dl3ds;
}
