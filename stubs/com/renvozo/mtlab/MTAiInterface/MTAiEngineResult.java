// Stand-in for the native AI detection engine's MTAiEngineResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface;

public class MTAiEngineResult {
    public com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult faceResult;
    public com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult segmentResult;
    public com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult skinResult;
    public com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult shoulderResult;
    public com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult cgStyleResult;
    public com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult dl3dResult;
    public com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult threeDFaceResult;
    public com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult eyelidRealtimeResult;
    public com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult imageRecognitionResult;
    public com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairResult denseHairResult;
    public int width;
    public int height;
    public int orientation;
}
