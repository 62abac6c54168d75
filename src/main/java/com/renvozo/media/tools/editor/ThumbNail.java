package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Takes the frames of a video at given times (the nearest key frames). */
class ThumbNail {

	/** One frame per time, in seconds; null where the file has none. */
	Bitmap[] generate(String path, double[] timesS) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap[] frames = new Bitmap[timesS.length];
			for (int i = 0; i < timesS.length; i++) {
				frames[i] = retriever.getFrameAtTime((long) (timesS[i] * 1E06),
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			}
			return frames;
		} finally {
			retriever.release();
		}
	}
}
