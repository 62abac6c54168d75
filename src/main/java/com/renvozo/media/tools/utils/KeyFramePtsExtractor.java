package com.renvozo.media.tools.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Lists the times of a video's key frames. */
public final class KeyFramePtsExtractor {

	private KeyFramePtsExtractor() {
	}

	/**
	 * The presentation times, in microseconds and in file order, of the key frames of the file's
	 * first video track; null when the file can't be read or has no key frame.
	 */
	public static long[] getKeyFramePtsTimeList(String path) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			int videoTrack = -1;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("video/")) {
					videoTrack = i;
					break;
				}
			}
			if (videoTrack < 0) {
				return null;
			}
			extractor.selectTrack(videoTrack);
			MediaFormat format = extractor.getTrackFormat(videoTrack);
			ByteBuffer sample = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
					? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
			List<Long> keys = new ArrayList<>();
			while (extractor.getSampleTrackIndex() == videoTrack) {
				// Each sample is read before the next: the extractor moves past what was read.
				sample.clear();
				extractor.readSampleData(sample, 0);
				if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
					keys.add(extractor.getSampleTime());
				}
				if (!extractor.advance()) {
					break;
				}
			}
			if (keys.isEmpty()) {
				return null;
			}
			long[] result = new long[keys.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = keys.get(i);
			}
			return result;
		} catch (Exception e) {
			return null;
		} finally {
			extractor.release();
		}
	}
}
