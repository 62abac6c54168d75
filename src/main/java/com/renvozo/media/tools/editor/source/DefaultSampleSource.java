/*
 * Serves per-track reads from one SampleExtractor. prepare runs the extractor until it succeeds
 * once and sizes the per-track arrays from its track list. Every call except release then checks
 * that prepare has succeeded. A track moves from disabled to enabled through enable, then to
 * format-sent on its first readData; later reads go to the extractor. The extractor has a single
 * position, so every seek affects all enabled tracks. The extractor is freed only after release
 * has been called once for each renderer counted at construction.
 */
package com.renvozo.media.tools.editor.source;

import com.renvozo.media.tools.editor.MediaFormatHolder;
import com.renvozo.media.tools.editor.SampleHolder;
import com.renvozo.media.tools.editor.TrackInfo;

import java.io.IOException;

/**
 * The tracks of one file as enabled by its renderers. For each enabled track {@link #readData}
 * first hands its format (FORMAT_READ), then its samples (SAMPLE_READ) until END_OF_STREAM.
 */
public final class DefaultSampleSource {

	/**
	 * These result codes are shared by readData and SampleExtractor.readSample.
	 */
	public static final int END_OF_STREAM = -1;
	public static final int NOTHING_READ = -2;
	public static final int SAMPLE_READ = -3;
	public static final int FORMAT_READ = -4;

	private static final int TRACK_STATE_DISABLED = 0;
	private static final int TRACK_STATE_ENABLED = 1;
	private static final int TRACK_STATE_FORMAT_SENT = 2;

	private final SampleExtractor sampleExtractor;
	/**
	 * Starts at downstreamRendererCount and drops by one on each release.
	 */
	private int remainingReleaseCount;
	private boolean prepared;
	private TrackInfo[] trackInfos;
	private int[] trackStates;
	/**
	 * Set for each enabled track by every seek. Cleared by the track's next readData or by
	 * disable.
	 */
	private boolean[] pendingDiscontinuities;

	public DefaultSampleSource(SampleExtractor sampleExtractor, int downstreamRendererCount) {
		this.sampleExtractor = sampleExtractor;
		this.remainingReleaseCount = downstreamRendererCount;
	}

	public boolean prepare() throws IOException {
		// After a success, further calls return true without touching the extractor. A false
		// result leaves prepared unset, so the next call tries again.
		if (!prepared) {
			prepared = sampleExtractor.prepare();
			if (prepared) {
				trackInfos = sampleExtractor.getTrackInfos();
				trackStates = new int[trackInfos.length];
				pendingDiscontinuities = new boolean[trackInfos.length];
			}
		}
		return prepared;
	}

	public int getTrackCount() {
		checkState(prepared);
		return trackInfos.length;
	}

	public TrackInfo getTrackInfo(int track) {
		checkState(prepared);
		return trackInfos[track];
	}

	public void enable(int track, long positionUs) {
		checkState(prepared);
		// Enabling a track that is already enabled throws IllegalStateException.
		checkState(trackStates[track] == TRACK_STATE_DISABLED);
		trackStates[track] = TRACK_STATE_ENABLED;
		sampleExtractor.selectTrack(track);
		// The seek moves the whole extractor. For example, if track 0 is reading at 5 s and track
		// 1 is enabled at 0, track 0 also goes back to 0.
		seekToUsInternal(positionUs);
	}

	public void disable(int track) {
		checkState(prepared);
		checkState(trackStates[track] != TRACK_STATE_DISABLED);
		sampleExtractor.deselectTrack(track);
		// The state returns to disabled, so enabling the track again resends its format before any
		// samples.
		pendingDiscontinuities[track] = false;
		trackStates[track] = TRACK_STATE_DISABLED;
	}

	/**
	 * Reads from {@code track}: its format once (into {@code formatHolder}), then its samples.
	 * With {@code onlyReadDiscontinuity} nothing is read.
	 */
	public int readData(int track, long playbackPositionUs, MediaFormatHolder formatHolder,
			SampleHolder sampleHolder, boolean onlyReadDiscontinuity) {
		checkState(prepared);
		checkState(trackStates[track] != TRACK_STATE_DISABLED);
		if (pendingDiscontinuities[track]) {
			pendingDiscontinuities[track] = false;
		}
		if (onlyReadDiscontinuity) {
			return NOTHING_READ;
		}
		// The first read after enable returns FORMAT_READ with no sample. The caller must call
		// again to get samples.
		if (trackStates[track] != TRACK_STATE_FORMAT_SENT) {
			sampleExtractor.getTrackMediaFormat(track, formatHolder);
			trackStates[track] = TRACK_STATE_FORMAT_SENT;
			return FORMAT_READ;
		}
		return sampleExtractor.readSample(track, sampleHolder);
	}

	public void seekToUs(long positionUs) {
		checkState(prepared);
		seekToUsInternal(positionUs);
	}

	private void seekToUsInternal(long positionUs) {
		sampleExtractor.seekTo(positionUs);
		// Only tracks that are not disabled are flagged.
		for (int i = 0; i < trackStates.length; i++) {
			if (trackStates[i] != TRACK_STATE_DISABLED) {
				pendingDiscontinuities[i] = true;
			}
		}
	}

	/** Releases the extractor once every downstream renderer has released the source. */
	public void release() {
		// With a count of 2, the first call leaves 1 and the second frees the extractor. Any
		// further call throws.
		checkState(remainingReleaseCount > 0);
		if (--remainingReleaseCount == 0) {
			sampleExtractor.release();
		}
	}

	/**
	 * Every failed state check throws an IllegalStateException with no message.
	 */
	private static void checkState(boolean expression) {
		if (!expression) {
			throw new IllegalStateException();
		}
	}
}
