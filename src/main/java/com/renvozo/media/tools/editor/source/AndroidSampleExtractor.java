/*
 * Adapts Android's MediaExtractor to SampleExtractor. prepare opens the path, passing the headers
 * when they are given. After that, track queries, selection and seeks go straight to the
 * extractor. readSample consumes a sample only when the extractor's current sample belongs to the
 * requested track. It appends that sample at the holder buffer's position and then advances.
 */
package com.renvozo.media.tools.editor.source;

import android.media.MediaExtractor;

import com.renvozo.media.tools.editor.MediaFormat;
import com.renvozo.media.tools.editor.MediaFormatHolder;
import com.renvozo.media.tools.editor.SampleHolder;
import com.renvozo.media.tools.editor.TrackInfo;

import java.io.IOException;
import java.util.Map;

/** A {@link SampleExtractor} on Android's {@link MediaExtractor}, for a file path. */
public final class AndroidSampleExtractor implements SampleExtractor {

	private final String path;
	private final Map<String, String> headers;
	/**
	 * Created by prepare and nulled by release. Every other method dereferences it, so prepare
	 * must come first.
	 */
	private MediaExtractor mediaExtractor;

	public AndroidSampleExtractor(String path, Map<String, String> headers) {
		this.path = path;
		this.headers = headers;
	}

	/**
	 * prepare never returns false. A source that cannot be opened comes out as an exception from
	 * setDataSource.
	 */
	@Override
	public boolean prepare() throws IOException {
		mediaExtractor = new MediaExtractor();
		if (headers != null) {
			mediaExtractor.setDataSource(path, headers);
		} else {
			mediaExtractor.setDataSource(path);
		}
		return true;
	}

	@Override
	public TrackInfo[] getTrackInfos() {
		int trackCount = mediaExtractor.getTrackCount();
		TrackInfo[] trackInfos = new TrackInfo[trackCount];
		for (int i = 0; i < trackCount; i++) {
			android.media.MediaFormat format = mediaExtractor.getTrackFormat(i);
			// A track without a duration gets -1, the same convention MediaFormat uses.
			long durationUs = format.containsKey(android.media.MediaFormat.KEY_DURATION)
					? format.getLong(android.media.MediaFormat.KEY_DURATION) : -1;
			trackInfos[i] = new TrackInfo(format.getString(android.media.MediaFormat.KEY_MIME), durationUs);
		}
		return trackInfos;
	}

	@Override
	public void selectTrack(int index) {
		mediaExtractor.selectTrack(index);
	}

	@Override
	public void deselectTrack(int index) {
		mediaExtractor.unselectTrack(index);
	}

	@Override
	public void seekTo(long positionUs) {
		// The extractor lands on the previous key frame. For example, seeking to 2.5 s with key
		// frames at 2 s and 3 s makes the next sample read the one at 2 s.
		mediaExtractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
	}

	@Override
	public void getTrackMediaFormat(int track, MediaFormatHolder mediaFormatHolder) {
		mediaFormatHolder.format = MediaFormat.createFromFrameworkMediaFormat(mediaExtractor.getTrackFormat(track));
	}

	@Override
	public int readSample(int track, SampleHolder sampleHolder) {
		// All selected tracks share one interleaved read position. -1 means no selected track has
		// samples left. A sample of another track is left unread, so that track must be read
		// before this one can move on.
		int sampleTrackIndex = mediaExtractor.getSampleTrackIndex();
		if (sampleTrackIndex == -1) {
			return DefaultSampleSource.END_OF_STREAM;
		}
		if (sampleTrackIndex != track) {
			return DefaultSampleSource.NOTHING_READ;
		}
		// Writing at the current position keeps bytes already in the buffer. With position 100 and
		// a 400-byte sample, bytes 100 to 499 are filled and the position ends at 500. With no
		// buffer, only the time and flags are reported, and advance still skips the sample.
		if (sampleHolder.data != null) {
			int offset = sampleHolder.data.position();
			sampleHolder.size = mediaExtractor.readSampleData(sampleHolder.data, offset);
			sampleHolder.data.position(offset + sampleHolder.size);
		} else {
			sampleHolder.size = 0;
		}
		sampleHolder.timeUs = mediaExtractor.getSampleTime();
		// Only the extractor's sync flag is carried over, as BUFFER_FLAG_KEY_FRAME. Every other
		// flag is dropped.
		sampleHolder.flags = (mediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
				? android.media.MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
		mediaExtractor.advance();
		return DefaultSampleSource.SAMPLE_READ;
	}

	@Override
	public void release() {
		// The null check makes a second release do nothing.
		if (mediaExtractor != null) {
			mediaExtractor.release();
			mediaExtractor = null;
		}
	}
}
