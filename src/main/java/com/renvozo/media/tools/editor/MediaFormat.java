/*
 * Wraps an android.media.MediaFormat and copies its MIME type, duration, size, channel count and
 * sample rate into final fields when it is built, so readers need no key lookups. The wrapped
 * framework object is kept and handed out unchanged for configuring a codec or muxer. Any of the
 * numeric keys that the format lacks becomes -1, so -1 means the source did not report that
 * property.
 */
package com.renvozo.media.tools.editor;

/**
 * The format of one track as the sample source reports it: its MIME type and main properties,
 * with the framework format that a codec or muxer is configured with.
 */
public final class MediaFormat {

	public final String mimeType;
	public final long durationUs;
	public final int width;
	public final int height;
	public final int channelCount;
	public final int sampleRate;

	private final android.media.MediaFormat frameworkMediaFormat;

	/**
	 * Instances come only from createFromFrameworkMediaFormat. The fields are read once here, so
	 * later changes to the framework object do not reach them.
	 */
	private MediaFormat(android.media.MediaFormat format) {
		this.frameworkMediaFormat = format;
		this.mimeType = format.getString(android.media.MediaFormat.KEY_MIME);
		this.durationUs = getLong(format, android.media.MediaFormat.KEY_DURATION, -1);
		this.width = getInteger(format, android.media.MediaFormat.KEY_WIDTH, -1);
		this.height = getInteger(format, android.media.MediaFormat.KEY_HEIGHT, -1);
		this.channelCount = getInteger(format, android.media.MediaFormat.KEY_CHANNEL_COUNT, -1);
		this.sampleRate = getInteger(format, android.media.MediaFormat.KEY_SAMPLE_RATE, -1);
	}

	public static MediaFormat createFromFrameworkMediaFormat(android.media.MediaFormat format) {
		return new MediaFormat(format);
	}

	public android.media.MediaFormat getFrameworkMediaFormat() {
		return frameworkMediaFormat;
	}

	/**
	 * Checking the key first gives defaultValue for an absent key instead of calling the framework
	 * getter on it.
	 */
	private static int getInteger(android.media.MediaFormat format, String key, int defaultValue) {
		return format.containsKey(key) ? format.getInteger(key) : defaultValue;
	}

	private static long getLong(android.media.MediaFormat format, String key, long defaultValue) {
		return format.containsKey(key) ? format.getLong(key) : defaultValue;
	}

	@Override
	public String toString() {
		// A video track with no audio keys prints, for example, "MediaFormat(video/avc, 1280x720,
		// -1 Hz, -1 ch, 5000000 us)".
		return "MediaFormat(" + mimeType + ", " + width + "x" + height + ", " + sampleRate + " Hz, "
				+ channelCount + " ch, " + durationUs + " us)";
	}
}
