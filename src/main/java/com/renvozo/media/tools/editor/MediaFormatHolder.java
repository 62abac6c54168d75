package com.renvozo.media.tools.editor;

/** Receives a track's format from the sample source. */
public final class MediaFormatHolder {
	public MediaFormat format;
}
