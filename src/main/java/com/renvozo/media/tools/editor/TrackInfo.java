package com.renvozo.media.tools.editor;

/** A track of a prepared sample source: its MIME type and duration. */
public final class TrackInfo {
	public final String mimeType;
	public final long durationUs;

	public TrackInfo(String mimeType, long durationUs) {
		this.mimeType = mimeType;
		this.durationUs = durationUs;
	}
}
