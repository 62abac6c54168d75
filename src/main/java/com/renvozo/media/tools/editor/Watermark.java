package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A picture put on the output frames of the hardware editor: its box in output pixels (from the
 * top left) and the time it shows, in seconds of the output (0 is the cut's start).
 */
class Watermark {

	/** The start of the cut in the source, in seconds: source times minus this are output times. */
	static double baseTime;
	/** The end of the cut in the source, in seconds: a watermark without an end shows until it. */
	static double maxDuration;

	final Bitmap source;
	final float x;
	final float y;
	final float width;
	final float height;
	final double startTime;
	final double endTime;
	/** The GL texture of {@link #source}, 0 until first drawn. */
	int textureId;

	private Watermark(Bitmap source, float x, float y, float width, float height,
			double startTime, double endTime) {
		this.source = source;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	static Watermark createWithTiming(Bitmap source, float x, float y, float width, float height,
			double startTime, double endTime) {
		return new Watermark(source, x, y, width, height, startTime, endTime);
	}

	/** Whether it shows on the frame at {@code sourceTimeS}, a time of the source. */
	boolean isVisibleAt(double sourceTimeS) {
		double outputTime = sourceTimeS - baseTime;
		double end = endTime > 0 ? endTime : maxDuration - baseTime;
		return outputTime >= startTime && outputTime <= end;
	}

	/** Frees its texture; the bitmap stays its owner's. */
	void release() {
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
			textureId = 0;
		}
	}
}
