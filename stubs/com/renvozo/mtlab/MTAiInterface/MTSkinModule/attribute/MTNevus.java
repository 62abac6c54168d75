// Stand-in for the native AI detection engine's MTNevus (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTSkinModule.attribute;

public class MTNevus {
    public android.graphics.RectF rect;
    public float score;
}
