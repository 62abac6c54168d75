package com.renvozo.media.tools.editor.source;

import com.renvozo.media.tools.editor.MediaFormatHolder;
import com.renvozo.media.tools.editor.SampleHolder;
import com.renvozo.media.tools.editor.TrackInfo;

import java.io.IOException;

/** Reads the tracks and samples of one media file for {@link DefaultSampleSource}. */
public interface SampleExtractor {

	boolean prepare() throws IOException;

	TrackInfo[] getTrackInfos();

	void selectTrack(int index);

	void deselectTrack(int index);

	void seekTo(long positionUs);

	void getTrackMediaFormat(int track, MediaFormatHolder mediaFormatHolder);

	/** Reads the next sample of {@code track}: SAMPLE_READ, NOTHING_READ or END_OF_STREAM. */
	int readSample(int track, SampleHolder sampleHolder);

	void release();
}
