// Stand-in for the native AI detection engine's MTSegmentResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;

public class MTSegmentResult {
    public MTSegment halfBodySegment;
    public MTSegment wholeBodySegment;
    public MTSegment hairSegment;
    public MTSegment clothSegment;
    public MTSegment skinSegment;
    public MTSegment skySegment;
    public MTSegment headSegment;
    public MTSegment spaceDepthMaskSegment;
    public MTSegment mutiBodySegment;
    public MTSegment mutiClothSegment;
    public MTSegment mutiHairSegment;
    public MTSegment mutiSkinSegment;
}
