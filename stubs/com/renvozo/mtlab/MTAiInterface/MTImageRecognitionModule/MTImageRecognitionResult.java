// Stand-in for the native AI detection engine's MTImageRecognitionResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule;

public class MTImageRecognitionResult {
    public String[] labels = new String[0];
    public float[] scores = new float[0];
}
