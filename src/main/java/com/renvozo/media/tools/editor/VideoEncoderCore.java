package com.renvozo.media.tools.editor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaMuxer;
import android.view.Surface;

import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The H.264 encoder of the hardware editor and the MP4 muxer it writes to. Frames are drawn into
 * {@link #getInputSurface()}; {@link #drainEncoder} moves the encoded frames to the muxer, and the
 * caller copies the source's audio samples with {@link #writeAudioSample}. The muxer starts once
 * the encoder has reported its output format and the audio track (if any) has been added.
 */
class VideoEncoderCore {

	private static final String MIME_TYPE = "video/avc";
	private static final int IFRAME_INTERVAL = 1;
	private static final int TIMEOUT_USEC = 10000;

	private final MediaCodec encoder;
	private final Surface inputSurface;
	private final MediaMuxer muxer;
	private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private final boolean expectAudio;
	/** 1: the frames are drawn upside down (a 180 rotation), 0: the rotation is left to the player. */
	private final int renderMode;
	private int videoTrackIndex = -1;
	private int audioTrackIndex = -1;
	private boolean muxerStarted;
	private boolean released;

	VideoEncoderCore(Context context, int width, int height, int bitRate, File outputFile,
			int rotate, int frameRate, MediaFormat audioFormat) throws IOException {
		this.expectAudio = audioFormat != null;
		this.renderMode = rotate == 180 ? 1 : 0;

		android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(android.media.MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(android.media.MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(android.media.MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		Logger.debug("[VideoEncoderCore]format: " + format);

		encoder = MediaCodec.createEncoderByType(MIME_TYPE);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		inputSurface = encoder.createInputSurface();
		encoder.start();

		try {
			muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			encoder.stop();
			encoder.release();
			inputSurface.release();
			throw e;
		}
		if (renderMode == 0 && rotate != 0) {
			muxer.setOrientationHint(rotate);
		}
	}

	Surface getInputSurface() {
		return inputSurface;
	}

	int getRenderMode() {
		return renderMode;
	}

	boolean isMuxerStarted() {
		return muxerStarted;
	}

	/** Adds the source's audio track; must come before the encoder reports its format. */
	void addAudioTrack(android.media.MediaFormat format) {
		audioTrackIndex = muxer.addTrack(format);
	}

	void writeAudioSample(ByteBuffer data, MediaCodec.BufferInfo info) {
		muxer.writeSampleData(audioTrackIndex, data, info);
	}

	/**
	 * Moves the encoder's output to the muxer. With {@code endOfStream} the input is ended first
	 * and the call returns once the encoder has put out its last frame; else it returns as soon
	 * as nothing more is ready.
	 */
	void drainEncoder(boolean endOfStream) {
		if (endOfStream) {
			encoder.signalEndOfInputStream();
		}
		while (true) {
			int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					break;
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (muxerStarted) {
					throw new RuntimeException("format changed twice");
				}
				android.media.MediaFormat newFormat = encoder.getOutputFormat();
				Logger.debug("[VideoEncoderCore]encoder output format changed: " + newFormat);
				videoTrackIndex = muxer.addTrack(newFormat);
				if (!expectAudio || audioTrackIndex >= 0) {
					muxer.start();
					muxerStarted = true;
				}
			} else if (encoderStatus >= 0) {
				ByteBuffer encodedData = encoder.getOutputBuffer(encoderStatus);
				if (encodedData == null) {
					throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
				}
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// The codec config went into the muxer with the format.
					bufferInfo.size = 0;
				}
				if (bufferInfo.size != 0) {
					if (!muxerStarted) {
						throw new RuntimeException("muxer hasn't started");
					}
					encodedData.position(bufferInfo.offset);
					encodedData.limit(bufferInfo.offset + bufferInfo.size);
					muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
				}
				encoder.releaseOutputBuffer(encoderStatus, false);
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
	}

	/**
	 * Stops and frees the encoder and the muxer (the muxer finishes the file if it started). The
	 * editor's own release may follow the transcode's: later calls do nothing.
	 */
	void release() {
		if (released) {
			return;
		}
		released = true;
		encoder.stop();
		encoder.release();
		if (muxerStarted) {
			muxer.stop();
			muxerStarted = false;
		}
		muxer.release();
	}
}
