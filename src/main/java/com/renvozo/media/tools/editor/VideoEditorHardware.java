/*
 * Cuts a time range out of a video with Android's MediaCodec: it decodes the source onto a GL
 * surface, redraws each frame through a crop-and-scale texture matrix with watermarks, re-encodes
 * the video and passes the audio samples through unchanged. doOpen must succeed first, since it
 * probes rotation, size, duration, bitrate and frame rate and stores the source path. doCutVideo
 * then copies the cut parameters into fields and blocks on VideoEditorHardwareWrapper, whose
 * worker thread runs transcodeRange; that method sizes the output with computeSaveSize and drives
 * the decode loop in transcodeSamples. If that path throws, the wrapper replays the saved
 * parameters through a VideoFilterEdit and forwards its listener events. The aborted and running
 * flags are shared by the caller, the decode loop and the fallback watcher thread, while the
 * combine, concat, reverse, strip, resample and frame-grabbing operations throw RuntimeException.
 */
package com.renvozo.media.tools.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.opengl.Matrix;
import android.os.Environment;

import com.renvozo.media.tools.editor.source.AndroidSampleExtractor;
import com.renvozo.media.tools.editor.source.DefaultSampleSource;
import com.renvozo.media.tools.utils.KeyFramePtsExtractor;
import com.renvozo.media.tools.utils.debug.Logger;
import com.renvozo.media.tools.utils.system.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The annotation lets the API 16 MediaCodec calls pass lint even when the minimum SDK is lower.
 */
@TargetApi(16)
class VideoEditorHardware extends MTMVVideoEditor {

	private static final File EXTERNAL_STORAGE = Environment.getExternalStorageDirectory();
	/**
	 * Set by this editor's wrapper run and read by doCutVideo to decide whether to notify.
	 */
	private boolean softwareFallback = false;
	/**
	 * Copy of the most recent cut parameters. The software fallback replays it.
	 */
	private MTMVMediaParam lastMediaParam = null;
	private Context context;
	/**
	 * Rotation in degrees from the probe in doOpen; 90 and 270 swap the sides in the show-size
	 * getters and select the swapped branches of computeTextureMatrix.
	 */
	private int videoRotation;
	/**
	 * Stored (unrotated) frame size from doOpen; a zero for either side makes doOpen fail.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Duration in seconds: doCutVideo clamps the cut end to it, and the end then reaches
	 * transcodeSamples as endRealTime, which is compared against pts divided by 1E06.
	 */
	private double videoDuration;
	/**
	 * Compared in transcodeSamples against sample timestamps in microseconds to judge whether a
	 * track came close enough to its end.
	 */
	private long videoStreamDuration;
	private long audioStreamDuration;
	/**
	 * Created anew by each transcodeRange call; the wrapper drains and releases it after a
	 * successful run, and release() frees whichever one is left.
	 */
	VideoEncoderCore encoderCore;
	private String sourcePath;
	/**
	 * Set only by doAbort while a cut is running; the decode loop and the fallback watcher thread
	 * both poll it.
	 */
	private boolean aborted;
	/**
	 * True for the span of doCutVideo; doIsAborted reports its inverse, so the editor reads as
	 * aborted whenever no cut is in progress.
	 */
	private boolean running;
	/**
	 * 4x4 matrix in android.opengl.Matrix layout, filled by computeSaveSize before decoding starts
	 * and passed to drawImage for every frame.
	 */
	private float[] texMatrix;
	private long videoBitrate;
	/**
	 * Requested output size, or the displayed size when the parameters give none.
	 */
	private int targetWidth;
	private int targetHeight;
	private float averFrameRate;
	private String outputFilePath;
	/**
	 * Crop rectangle in displayed (rotated) coordinates; a 0x0 request becomes the full displayed
	 * size.
	 */
	private int cropWidth;
	private int cropHeight;
	private int cropX;
	private int cropY;
	// bit 0x01: audio track read to end, bit 0x02: video track read to end
	private int endedTracks;
	/**
	 * Edge length used in mode 2, where computeSaveSize pins the crop's shorter side to it.
	 */
	private int fixedSize;
	// bit 0x01: audio track found, bit 0x02: video track found
	private int foundTracks;
	/**
	 * Copied from the cut parameters by doCutVideo.
	 */
	int renderOption;
	int renderStyle;
	int renderLevel;
	/**
	 * Rebuilt from the parameters on each doCutVideo; transcodeSamples copies them into an array
	 * and releases each one when the loop ends.
	 */
	ArrayList<Watermark> watermarks;

	/**
	 * Stores only the context; doOpen has to succeed before a cut, because it fills the source
	 * fields.
	 */
	VideoEditorHardware(Context context) {
		this.context = context;
		this.watermarks = new ArrayList<Watermark>();
		this.texMatrix = new float[16];
	}

	/**
	 * Fills texMatrix so that drawing a decoded frame shows only the crop rectangle. A full-frame
	 * crop gets rotate-and-scale steps chosen by mode. Any other crop is mapped into the stored
	 * frame's orientation and turned into a translate-then-scale that stretches it over the whole
	 * clip space.
	 */
	private void computeTextureMatrix(final int width, final int height,
			float[] texMatrix, final int angleRelativeVertical) {
		// Full-frame crop: no cropping, only scaling, plus rotation for 90 and 270 sources.
		if (cropX == 0 && cropY == 0 && cropWidth == getShowWidth()
				&& cropHeight == getShowHeight()) {
			int swidth;
			int angle = angleRelativeVertical;

			if ((texMatrix != null)) {
				Matrix.setIdentityM(texMatrix, 0);
				// Mode 1 scales by the view size over the target size, with the axes swapped for
				// 90/270 because the rotation is applied first. Example: view 720x720, target
				// 1280x720, angle 0 gives a scale of 0.5625 by 1.
				if (mode == 1) { // orig scale;
					if (SystemUtils.ignoreRotation)
						angle = 0;
					if (angle == 90 || angle == 270) {
						rotate(texMatrix,
								-angle);
						Matrix.scaleM(texMatrix, 0,
								(float) height / this.targetHeight,
								(float) width / this.targetWidth, 1.0f);

					} else {
						Matrix.scaleM(texMatrix, 0, (float) width / this.targetWidth,
								(float) height / this.targetHeight, 1.0f);
					}
				} else if (mode == 2) { // fixed W&H;;
					if (SystemUtils.ignoreRotation)
						angle = 0;
					if (angle == 90 || angle == 270) {
						rotate(texMatrix,
								-angle);
						swidth = (height != this.fixedSize ? width : height);
						Matrix.scaleM(texMatrix, 0,
								(float) swidth / this.fixedSize,
								(float) swidth / this.fixedSize, 1.0f);
					} else {
						swidth = (height != this.fixedSize ? width : height);
						Matrix.scaleM(texMatrix, 0,
								(float) swidth / this.fixedSize,
								(float) swidth / this.fixedSize, 1.0f);
					}
				}
			}

			// angle is zeroed only inside mode 1 or 2 when ignoreRotation is set, so in any other
			// mode a 90 or 270 source still gets this extra rotation by the original angle.
			if (angle == 90
					|| angle == 270) {
				Matrix.rotateM(texMatrix, 0, angleRelativeVertical, 0.0f,
						0, 1.0f);
			}
			return;
		}

		// A zero view size would divide by zero below, so identity is used instead.
		if (width == 0 || height == 0) {
			if (texMatrix != null)
				Matrix.setIdentityM(texMatrix, 0);
			return;
		}

		int angle = angleRelativeVertical;
		if (texMatrix != null) {
			float suraceRatio = (width * 1.0f / height);
			float videoCropRatio = (this.cropWidth * 1.0f / this.cropHeight);
			float viewwidth, viewheight;

			// Compares the view aspect with the crop aspect to pick a uniform or a per-axis
			// factor; getShowWidth() / cropWidth is integer division, so show 1280 over crop 640
			// gives 2 and over crop 720 gives 1.
			if (suraceRatio > videoCropRatio) { // texture scale;
				viewwidth = (float) height / this.cropHeight;
				viewheight = viewwidth;
			} else {
				viewwidth = (float) width / this.cropWidth
						* (getShowWidth() / this.cropWidth);
				viewheight = (float) (this.cropHeight * width / this.cropWidth)
						/ this.cropHeight * (getShowHeight() / this.cropHeight);
			}

			float mOrigionWidth;
			float mOrigionHeight;
			float origionLeft;
			float origionTop;
			float frameWidth;
			float frameHeight;

			// The crop is given in displayed coordinates; these branches rewrite it into the
			// stored frame's orientation, swapping the sides for 90 and 270. Example: angle 90,
			// show 1080x1920, crop x=0 y=420 w=1080 h=1080 gives left 420 and top 1080-1080-0 = 0
			// inside a 1920x1080 frame.
			if (SystemUtils.ignoreRotation) {
				mOrigionWidth = cropWidth;
				mOrigionHeight = cropHeight;
				origionLeft = cropX;
				origionTop = cropY;

				frameWidth = getShowWidth();
				frameHeight = getShowHeight();
			}

			else {
				switch (angle) {
				case 90:
					mOrigionWidth = cropHeight;
					mOrigionHeight = cropWidth;
					origionLeft = cropY;
					origionTop = getShowWidth() - cropWidth - cropX;

					frameWidth = getShowHeight();
					frameHeight = getShowWidth();
					break;
				case 180:
					mOrigionWidth = cropWidth;
					mOrigionHeight = cropHeight;
					origionLeft = getShowWidth() - cropX - cropWidth;
					origionTop = getShowHeight() - cropY - cropHeight;

					frameWidth = getShowWidth();
					frameHeight = getShowHeight();
					break;
				case 270:
					mOrigionWidth = cropHeight;
					mOrigionHeight = cropWidth;
					origionLeft = getShowHeight() - cropHeight - cropY;
					origionTop = cropX;

					frameWidth = getShowHeight();
					frameHeight = getShowWidth();
					break;
				default:
					mOrigionWidth = cropWidth;
					mOrigionHeight = cropHeight;
					origionLeft = cropX;
					origionTop = cropY;
					frameWidth = getShowWidth();
					frameHeight = getShowHeight();
					break;
				}
			}

			// Mode-dependent scaling that uses the crop-relative view factors; in mode 2 the
			// factor depends on whether height equals fixedSize, with the choice reversed for
			// 90/270.
			if (mode == 1) { // orig scale;
				int ang = angle;
				if (SystemUtils.ignoreRotation)
					ang = 0;
				if (ang == 90 || ang == 270) {
					Matrix.scaleM(texMatrix, 0,
							viewheight / this.targetHeight,
							viewwidth / this.targetWidth, 1.0f);

				} else {
					Matrix.scaleM(texMatrix, 0, viewwidth / this.targetWidth,
							viewheight / this.targetHeight, 1.0f);
				}
			} else if (mode == 2) { // fixed W&H;

				int ang = angle;
				if (SystemUtils.ignoreRotation)
					ang = 0;
				if (ang == 90 || ang == 270) {
					if (height != this.fixedSize) {
						Matrix.scaleM(texMatrix, 0,
								viewwidth / this.fixedSize,
								viewwidth / this.fixedSize, 1.0f);
					} else {
						Matrix.scaleM(texMatrix, 0,
								viewheight / this.fixedSize,
								viewheight / this.fixedSize, 1.0f);
					}
				} else {
					if (height == this.fixedSize) {
						Matrix.scaleM(texMatrix, 0,
								viewwidth / this.fixedSize,
								viewwidth / this.fixedSize, 1.0f);
					} else {
						Matrix.scaleM(texMatrix, 0,
								viewheight / this.fixedSize,
								viewheight / this.fixedSize, 1.0f);
					}
				}
			} else {

				Logger.verbose("[VideoEditorHardware]normal model");
			}

			// Converts the crop edges to clip-space coordinates in [-1, 1], with y flipped so the
			// top edge becomes +1. Example: frame 1280x720 and crop x=320 y=0 w=640 h=720 give
			// left -0.5, right 0.5, top 1 and bottom -1.
			float mOrigionLeft = ((origionLeft / frameWidth) * 2.0f - 1.0f);
			float mOrigionRight = (((origionLeft + mOrigionWidth) / frameWidth) * 2.0f - 1.0f);
			float mOrigionTop = -((origionTop / frameHeight) * 2.0f - 1.0f);
			float mOrigionBottom = -(((origionTop + mOrigionHeight) / frameHeight) * 2.0f - 1.0f);

			// Half-extent and centre of the crop in clip space; the example gives scaleX 0.5,
			// scaleY 1 and no translation.
			float scaleX = (mOrigionRight - mOrigionLeft) / 2.0f;
			float scaleY = (mOrigionTop - mOrigionBottom) / 2.0f;
			float translateX = -((mOrigionLeft + mOrigionRight) / 2.0f);
			float translateY = -((mOrigionBottom + mOrigionTop) / 2.0f);

			Matrix.setIdentityM(texMatrix, 0);

			float translateM[] = new float[16];
			float scaleM[] = new float[16];
			Matrix.setIdentityM(translateM, 0);
			Matrix.setIdentityM(scaleM, 0);

			Matrix.translateM(translateM, 0, translateX, translateY, 0);
			Matrix.scaleM(scaleM, 0, 1 / scaleX, 1 / scaleY, 1);

			// multiplyMM stores scaleM * translateM, so a point is first moved by the crop centre
			// and then divided by the half-extent, which sends the crop edges to -1 and 1; in the
			// example x = -0.5 times 2 becomes -1.
			Matrix.multiplyMM(texMatrix, 0, scaleM, 0, translateM, 0);
		}
	}

	/**
	 * Writes the encoded frame size into saveSize[0] and saveSize[1] and the render rotation, 0
	 * here, into saveSize[2]; as a side effect it fills texMatrix from an intermediate view size.
	 */
	private void computeSaveSize(int[] saveSize) {
		int viewwidth, viewheight;

		float inputWidthASratio = 0f;
		// With a 90 or 270 output rotation the target aspect is inverted before it is compared
		// with the crop aspect.
		if (mOutVideoRotate == 90 || mOutVideoRotate == 270) {
			inputWidthASratio = (this.targetHeight * 1.0f / this.targetWidth);
		} else {
			inputWidthASratio = (this.targetWidth * 1.0f / this.targetHeight);
		}
		float videoCropRatio = (this.cropWidth * 1.0f / this.cropHeight);

		// Mode 1 fits the crop aspect inside the target. Example: target 1280x720 with a 720x720
		// crop gives aspects 1.78 > 1, so the view height is 720 and the width (int)(1 * 720 +
		// 0.5) = 720.
		if (mode == 1) { // orig scale;
			if (inputWidthASratio > videoCropRatio) {
				viewheight = this.targetHeight;
				viewwidth = (int) (videoCropRatio * viewheight + 0.5f);

			} else {
				viewwidth = this.targetWidth;
				viewheight = (int) (viewwidth / videoCropRatio + 0.5f);
			}
		} else if (mode == 2) { // fixed W&H;
			viewwidth = viewheight = this.fixedSize;
			if (this.cropWidth <= this.cropHeight) {
				viewwidth = this.fixedSize;
				viewheight = (int) (viewheight * 1f / this.cropWidth * this.cropHeight + 0.5f);
			} else {
				viewheight = this.fixedSize;
				viewwidth = (int) (viewwidth * 1f / this.cropHeight * this.cropWidth + 0.5f);
			}
		} else {
			viewwidth = this.targetWidth;
			viewheight = this.targetHeight;
		}
		Logger.verbose("[VideoEditorHardware]mVideoRotation " + this.videoRotation);
		computeTextureMatrix(viewwidth, viewheight, this.texMatrix,
				this.videoRotation);

		// In mode 1 the view size only drives the texture matrix; the encoded frame keeps the full
		// target size.
		if (1 == this.mode) {
			viewwidth = this.targetWidth;
			viewheight = this.targetHeight;
		}
		// round up to a multiple of 16
		saveSize[0] = (viewwidth + 15) / 16 * 16;
		// Example: 853 becomes 864 and 1080 becomes 1088, while 480 and 720 stay as they are.
		saveSize[1] = (viewheight + 15) / 16 * 16;
		saveSize[2] = 0;
	}

	/**
	 * Sets up one hardware transcode of [startTime, endTime] seconds into outputPath. It sizes the
	 * output, seeks the extractor to a key frame, reads the track formats, then creates the
	 * encoder, a GL output surface and a decoder that renders into it, and hands them to
	 * transcodeSamples. Any failure during setup or in the loop is rethrown as
	 * IllegalStateException after the decoder, surface and extractor are released.
	 */
	private void transcodeRange(final String outputPath, final double startTime,
			final double endTime) throws IOException {
		final int TOTAL_NUM_TRACKS = 2;

		final int[] trackIndices = { -1, -1 };
		MediaFormat outputVideoFormat = null;
		MediaFormat outputAudioFormat = null;
		SampleHolder videoSample = null;
		MediaFormatHolder holder;
		DefaultSampleSource mediaExtractorSource = null;
		int outputWidth = 0;
		int outputHeight = 0;
		int rotateRender = 0;
		CodecOutputSurface outputSurface = null;
		MediaCodec videoDecoder = null;
		File outFile;
		int format;
		int sampleFormat;
		final int[] saveSize = new int[3];
		videoSample = new SampleHolder(0);
		holder = new MediaFormatHolder();

		// Must run before the encoder is built, because it supplies the output size and fills
		// texMatrix.
		computeSaveSize(saveSize);

		final long[] keypts = KeyFramePtsExtractor
				.getKeyFramePtsTimeList(this.sourcePath);
		// Moves the seek point back to the last key frame at or before the start, since decoding
		// has to begin at a key frame. Example: key frames at 0, 2 s and 4 s give 2 s for a 3 s
		// start and 4 s for a 5 s start; a lone key frame is always used, and a start before the
		// first key frame is kept as is.
		long seekPosUs = (long) (startTime * 1E06);
		if (null != keypts) {
			if (keypts.length == 1) {
				seekPosUs = keypts[0];
			} else {
				if (seekPosUs < keypts[keypts.length - 1]) {
					for (int i = 1; i < keypts.length; i++) {
						if (seekPosUs >= keypts[i - 1]
								&& seekPosUs < keypts[i]) {
							seekPosUs = keypts[i - 1];
							break;
						}
					}
				} else {
					seekPosUs = keypts[keypts.length - 1];
				}
			}
		}

		outputWidth = saveSize[0];
		outputHeight = saveSize[1];
		rotateRender = saveSize[2];
		// Only a size where both sides are zero is rejected here.
		if (outputWidth == 0 && outputHeight == 0) {
			throw new IllegalStateException(
					"Output video size is zero.! please check input !!");
		}

		try {
			final File inFile = new File(this.sourcePath);
			if (!inFile.canRead()) {
				throw new FileNotFoundException("Unable to read " + inFile);
			}
			mediaExtractorSource = new DefaultSampleSource(
					new AndroidSampleExtractor(this.sourcePath, null), TOTAL_NUM_TRACKS);

			if (!mediaExtractorSource.prepare()) {
				throw new IllegalStateException(
						"Input file sample source prepare fail!");
			}

			final int trackCount = mediaExtractorSource.getTrackCount();
			int remainingTrackCount = TOTAL_NUM_TRACKS;

			// Enables up to two tracks whose mime type starts with video/ or audio/, each from the
			// key-frame position, and records the index (slot 0 video, slot 1 audio) and the
			// track's bit in foundTracks.
			for (int i = 0; i < trackCount && remainingTrackCount > 0; i++) {
				final TrackInfo info = mediaExtractorSource.getTrackInfo(i);

				if (info.mimeType.startsWith("video/")) {
					mediaExtractorSource.enable(i, seekPosUs);
					trackIndices[0] = i;
					foundTracks |= 0x02;
					remainingTrackCount--;
				} else if (info.mimeType.startsWith("audio/")) {
					mediaExtractorSource.enable(i, seekPosUs);
					trackIndices[1] = i;
					remainingTrackCount--;
					foundTracks |= 0x01;

					// Check unsupport audio format
					if ((info.mimeType.compareToIgnoreCase("audio/mpeg") == 0)
							|| (info.mimeType.compareToIgnoreCase("audio/3gpp") == 0)
							|| (info.mimeType.compareToIgnoreCase("audio/amr-wb") == 0)) {
						// Audio of these types ends the hardware attempt; the outer catch turns
						// this into IllegalStateException, and the wrapper then falls back to
						// software unless the cut was aborted.
						throw new IllegalStateException(
								"Unknown mime type 'audio/mpeg, 3gpp ,amr-wb Software encode replace Mediacodec!");
					}

				}

			}
			// Reads from the video track until readData returns -4, which this code treats as a
			// format having been placed in holder; -1 ends the search and leaves the format null.
			if (trackIndices[0] >= 0) {
				while (true) {
					format = mediaExtractorSource.readData(trackIndices[0], seekPosUs,
							holder, videoSample, false);
					if (format == -4) {
						outputVideoFormat = holder.format;
					} else if (format == -1) {
						log("video track cannot found");
						break;
					}
					if (outputVideoFormat != null)
						break;
				}
			}
			// Same search for the audio format, which goes to the encoder and, when found, is
			// added to it as an audio track.
			if (trackIndices[1] >= 0) {
				do {
					sampleFormat = mediaExtractorSource.readData(trackIndices[1],
							seekPosUs, holder, videoSample, false);
					if (sampleFormat == -4) {
						outputAudioFormat = holder.format;
					} else if (sampleFormat == -1) {
						log("Audio track cannot found");
						break;
					}
				} while (outputAudioFormat == null);
			}

			outFile = new File(outputPath);
			// Any existing output is deleted first, because doCutVideo later takes the file's
			// existence as success.
			if (outFile.exists()) {
				outFile.delete();
			}

			float outputFrameRate = mOutFrameRate;
			// Uses the requested rate when positive, else the source average, truncated to int:
			// 29.97 becomes 29.
			int frameRate = (int) ((outputFrameRate > 0) ? outputFrameRate : averFrameRate);
			encoderCore = new VideoEncoderCore(this.context,
					outputWidth, outputHeight,
					(int) getVideoOutputBitrate(), outFile,
					rotateRender, frameRate, outputAudioFormat);
			Logger.debug("[VideoEditorHardware]saveWidth " + outputWidth + " saveHeight " + outputHeight
					+ " outbitrate " + getVideoOutputBitrate() + " audioFormat "
					+ outputAudioFormat);
			if (null != outputAudioFormat) {
				encoderCore.addAudioTrack(outputAudioFormat.getFrameworkMediaFormat());
			}
			// The decoder is configured with this surface, so decoded frames are rendered into it
			// instead of being returned as data.
			outputSurface = new CodecOutputSurface(outputWidth, outputHeight,
					this);
			videoDecoder = MediaCodec
					.createDecoderByType(outputVideoFormat.mimeType);
			videoDecoder.configure(outputVideoFormat.getFrameworkMediaFormat(),
					outputSurface.getSurface(), null, 0);
			videoDecoder.start();

			transcodeSamples(mediaExtractorSource, trackIndices,
					videoDecoder, outputSurface, startTime, endTime);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("ffCodec start fail!");
		} finally {
			// Runs on success and on failure alike; encoderCore is left for the wrapper and for
			// release().
			if (videoDecoder != null) {
				videoDecoder.stop();
				videoDecoder.release();
			}
			if (outputSurface != null) {
				outputSurface.release();
			}
			if (mediaExtractorSource != null) {
				mediaExtractorSource.release();
				mediaExtractorSource.release();
			}
		}
	}

	private static void log(final String message) {
		Logger.info("[VideoEditorHardware]"
				+ message);
	}

	/**
	 * Post-multiplies the matrix by a rotation of localangle degrees about the z axis.
	 */
	private void rotate(float[] matrix, final int localangle) {
		Matrix.rotateM(matrix, 0, localangle, 0.0f, 0, 1.0f);
	}

	@Override
	protected long _getAudioBitrate() {
		// Audio samples are copied rather than encoded, so no audio bitrate is reported.
		return 0;
	}

	@Override
	protected long _getVideoBitrate() {
		// Bitrate probed in doOpen.
		return this.videoBitrate;
	}

	@Override
	public void abortCombineMedia() {
		throw new RuntimeException(
				"Hardware video Combine not support, Try software FFmpeg concat version");
	}

	@Override
	protected void addCombineAudioSrcFile(String inputFile,
			boolean needPrecisionCalc, float startTime) {
		throw new RuntimeException(
				"Hardware video Combine not support, Try software FFmpeg concat version");

	}

	@Override
	protected int addConcatVideo(String inputVideoPath) {
		throw new RuntimeException(
				"Hardware video Concat not support, Try software FFmpeg concat version");
	}

	@Override
	public int convertAudio(String inputFile, String outputFile,
			int channelNum, int bitRate, int sampleRate,
			float realDurationSec) {
		throw new RuntimeException(
				"Hardware video convertAudio not support, Try software FFmpeg concat version");
	}

	/**
	 * Cuts [start, end] without cropping: opens the input, then builds parameters with mode 1, a
	 * full-frame crop region and an output the size of the displayed frame. Returns 0 when the
	 * inherited cutVideo(param) reports success, and -1 on failure or when the file cannot be
	 * opened.
	 */
	@Override
	public int cutVideo(String inputPath, String outputPath, float start,
			float end) {
		if (!open(inputPath)) {
			return -1;
		}

		MTMVMediaParam param = new MTMVMediaParam();

		param.setCutMode(1);
		param.setCutRegion(0, 0, getShowWidth(), getShowHeight(),
				start, end);
		param.setOutput(outputPath, getShowWidth(), getShowHeight());
		return cutVideo(param) ? 0 : -1;
	}

	@Override
	protected void doAbort() {
		// Only a running cut can be aborted; doCutVideo resets the flag when the next cut starts.
		if (running) {
			aborted = true;
		}
	}

	@Override
	protected void doClose() {

	}

	@Override
	protected int doCombineMedia(String inVideoFilePath,
			String inAudioFilePath) {
		throw new RuntimeException(
				"Hardware video combine media not support, Try software FFmpeg concat version");
	}

	/**
	 * Copies the parameters into fields and runs the hardware cut on a worker thread, blocking
	 * until it ends; success means the output file exists afterwards. A failure that was not an
	 * abort surfaces as an Exception from the finally block, and an aborted failure returns false
	 * instead. Example: if the hardware path and the fallback both fail, executeAndWait rethrows,
	 * the catch sets result to false, and the finally throws unless aborted is set.
	 */
	@Override
	protected boolean doCutVideo(MTMVMediaParam videoParam) throws Exception {
		boolean result = false;

		if (videoParam == null)
			return result;
		// Kept so that the wrapper can replay the same cut through the software editor.
		lastMediaParam = videoParam;
		watermarks.clear();
		try {

			boolean hasOutputSize = (videoParam.outHeight > 0)
					&& (videoParam.outWidth > 0);
			// An output size is used only when both sides are positive; otherwise the displayed
			// size is kept.
			this.targetWidth = hasOutputSize ? videoParam.outWidth
					: getShowWidth();
			this.targetHeight = hasOutputSize ? videoParam.outHeight
					: getShowHeight();
			// A 0x0 crop means the whole frame; any other pair is taken as given, even when one
			// side is 0.
			this.cropWidth = (videoParam.width == 0)
					&& (videoParam.height == 0) ? getShowWidth() : videoParam.width;
			this.cropHeight = (videoParam.width == 0)
					&& (videoParam.height == 0) ? getShowHeight() : videoParam.height;

			this.cropX = videoParam.x;
			this.cropY = videoParam.y;
			this.outputFilePath = videoParam.outputPath;
			if (getListener() != null)
				getListener().onProgressBegan(this);
			this.running = true;
			this.aborted = false;
			log("ready to add watermark");
			for (MTMVMediaParam.OriginWatermarkData data : videoParam.watermarks) {
				Logger.debug("[VideoEditorHardware]originWatermarks x " + data.x + "y" + data.y);
				// Watermark.baseTime and maxDuration are static, so every Watermark sees this
				// cut's start and end; with an empty list they keep their earlier values.
				Watermark wm = Watermark.createWithTiming(data.bitmap, data.x, data.y, data.width,
						data.height, data.startTime, data.startTime + data.duration);
				Watermark.baseTime = videoParam.startTime;
				Watermark.maxDuration = videoParam.getEndTime();
				watermarks.add(wm);
			}
			// Clamps the end to the probed duration, and an end of 0 also means the end of the
			// file. Example: duration 12.5 s with end 0 or 20 gives 12.5, while end 8 gives 8.
			double endtime = (videoParam.getEndTime() > this.videoDuration) || (videoParam.getEndTime() == 0.0D) ? this.videoDuration
					: videoParam.getEndTime();

			mode = videoParam.cutMode;
			renderOption = videoParam.renderOption;
			renderStyle = videoParam.renderStyle;
			renderLevel = videoParam.renderLevel;
			fixedSize = videoParam.getFixedSize();
			// Rates of 1 or below leave mOutFrameRate as it was. mHlfFrameDelta is half the output
			// frame interval in microseconds: 15 fps gives 33333, so output frames are spaced
			// 66666 µs apart.
			if (videoParam.getFrameRate() > 1.0F) {
				mOutFrameRate = videoParam.getFrameRate();
				mHlfFrameDelta = (long) (1000000F / mOutFrameRate / 2);
			}
			if (videoParam.getOutputRotation() > 0)
				mOutVideoRotate = videoParam.getOutputRotation();
			// Blocks until the worker thread has finished the hardware attempt and any software
			// fallback, and rethrows the hardware error when the fallback was not run or did not
			// succeed.
			VideoEditorHardwareWrapper.executeAndWait(this, this.context, this.outputFilePath,
					videoParam.startTime, endtime);

			result = new File(outputFilePath).exists();

			// After a software fallback the wrapper, as the fallback's listener, has already
			// forwarded onProgressEnded or onProgressCanceled. Skipping here avoids a second notification.
			if (!softwareFallback) {
				if (getListener() != null) {
					if (aborted) {
						getListener().onProgressCanceled(this);
					} else {
						getListener().onProgressEnded(this);
					}
				}
			}
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
			result = false;
		} finally {
			// Cleared before the finally can throw, so doIsAborted reports true afterwards either
			// way.
			running = false;
			if (!result && !aborted) {
				throw new Exception("Do cut video fail!");
			}
		}
		return result;
	}

	/**
	 * Passes the path and timestamps to ThumbNail.generate; any exception gives -1, otherwise 0.
	 */
	@Override
	protected int doGenerateThumb(String filePath, String thumbPath,
			double thumbTSArray[], int dstSize) {
		ThumbNail gen = new ThumbNail();
		try {
			gen.generate(filePath,
					thumbTSArray);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	@Override
	protected long doGetAudioStreamDuration() {
		return this.audioStreamDuration;
	}

	@Override
	protected float doGetAverFramerate() {
		return averFrameRate;
	}

	@Override
	protected String doGetCodecName(int paramInt) {
		return null;
	}

	@Override
	protected float[] doGetConcatSegmentDuration() {
		return null;
	}

	/**
	 * The displayed size swaps the stored sides for 90/270: a 1920x1080 stream rotated 90 shows as
	 * 1080 wide and 1920 high.
	 */
	@Override
	protected int doGetShowHeight() {
		return (this.videoRotation == 90) || (this.videoRotation == 270) ? this.videoWidth : this.videoHeight;
	}

	@Override
	protected int doGetShowWidth() {
		return (this.videoRotation == 90) || (this.videoRotation == 270) ? this.videoHeight : this.videoWidth;
	}

	@Override
	protected int doGetStreamNum() {
		return -1;
	}

	@Override
	protected double doGetVideoDuration() {
		return this.videoDuration;
	}

	@Override
	protected Bitmap doGetVideoFrame(float paramFloat, int paramInt1,
			int paramInt2) {
		throw new RuntimeException(
				"Hardware video get video frame not support, Try software FFmpeg get video frame version");
	}

	@Override
	protected int doGetVideoHeight() {
		return this.videoHeight;
	}

	@Override
	protected int doGetVideoRotation() {
		return this.videoRotation;
	}

	@Override
	protected long doGetVideoStreamDuration() {
		return this.videoStreamDuration;
	}

	@Override
	protected int doGetVideoWidth() {
		return this.videoWidth;
	}

	@Override
	protected boolean doIsAborted() {
		return !this.running;
	}

	/**
	 * Probes the file with a temporary VideoFilterEdit, copying rotation, size, durations, bitrate
	 * and average frame rate, then closes and releases it. The fields are overwritten even when
	 * the result is false, but sourcePath changes only on success; a zero width, height or
	 * duration counts as failure.
	 */
	@Override
	protected boolean doOpen(String paramString) {
		boolean result = true;
		VideoFilterEdit localVideoEditorAny = new VideoFilterEdit(this.context);
		if (!localVideoEditorAny.open(paramString)) {
			Logger.debug("[VideoEditorHardware]Open file error!:" + paramString);
			return false;
		}

		this.videoRotation = localVideoEditorAny.getVideoRotation();

		this.videoWidth = localVideoEditorAny.getVideoWidth();
		this.videoHeight = localVideoEditorAny.getVideoHeight();
		this.videoDuration = localVideoEditorAny.getVideoDuration();
		this.videoStreamDuration = localVideoEditorAny.getVideoStreamDuration();
		this.audioStreamDuration = localVideoEditorAny.getAudioStreamDuration();
		this.videoBitrate = localVideoEditorAny.getVideoBitrate();
		this.averFrameRate = localVideoEditorAny.getAverFrameRate();

		localVideoEditorAny.close();
		localVideoEditorAny.release();
		log("Message : " + this.videoHeight + " : " + this.videoWidth + " : " + this.videoDuration + " "
				+ this.videoRotation);
		if ((this.videoHeight == 0) || (this.videoWidth == 0) || (this.videoDuration == 0.0D)) {
			result = false;
		}
		if (result) {
			this.sourcePath = paramString;
		}
		return result;
	}

	@Override
	protected int doReverseVideo(MTMVMediaParam param) {
		throw new RuntimeException(
				"Hardware video reverse has not been done yet! Try software FFmpeg reverse version");
	}

	@Override
	protected int doReverseVideo(String paramString,
			int keyI_Interval) {
		throw new RuntimeException(
				"Hardware video reverse has not been done yet! Try software FFmpeg reverse version");
	}

	@Override
	protected int doconcatVideo(MTMVMediaParam param) {
		throw new RuntimeException(
				"Hardware video Concat not support, Try software FFmpeg concat version");
	}

	@Override
	protected int doremuxStripMedia(String inputFilePath,
			String outPutFilePath, int mediaType) {
		throw new RuntimeException(
				"Hardware video strip not support, Try software FFmpeg Strip version");
	}

	@Override
	public Bitmap getFrame(float paramFloat) {
		throw new RuntimeException(
				"Hardware video get video frame not support, Try software FFmpeg get video frame version");
	}

	@Override
	public int getNextResampleOutBufferSizeWithNextInputSamples(
			int inputFrameNum) {
		throw new RuntimeException(
				"Hardware video resample not support, Try software FFmpeg concat version");
	}

	@Override
	public int getNextResampleOutBufferSizeWithNextInputSize(int inputSize) {
		throw new RuntimeException(
				"Hardware video resample not support, Try software FFmpeg concat version");
	}

	@Override
	public int getVideoRGBAFrameSize() {
		throw new RuntimeException(
				"Hardware video get video rgba frame size not support, Try software FFmpeg get video frame version");
	}

	/**
	 * Runs the non-blocking copy loop. Each pass reads at most one audio sample and sends it to
	 * the muxer, feeds at most one video sample to the decoder, and takes at most one decoded
	 * frame, drawing frames inside [startRealTime, endRealTime] seconds into the encoder. The loop
	 * ends on decoder end-of-stream, at the first frame past the end time, or on abort.
	 */
	void transcodeSamples(final DefaultSampleSource decoder,
			final int[] trackIndices, final MediaCodec videoDecoder,
			final CodecOutputSurface outputSurface,
			final double startRealTime, final double endRealTime)
			throws IOException {
		// A zero timeout makes dequeueOutputBuffer return at once, so the loop keeps cycling
		// between audio, input and output.
		final int TIMEOUT_USEC = 0;
		final ByteBuffer[] decoderInputBuffers = videoDecoder
				.getInputBuffers();
		final MediaCodec.BufferInfo decodeBufferInfo = new MediaCodec.BufferInfo();
		final MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

		// Audio samples that arrive before the muxer has started; each one keeps its own
		// SampleHolder.
		ArrayList<SampleHolder> mPendingAudioSamples = new ArrayList<SampleHolder>(
				10);

		final long startRealTimeUs = (long) (1000000 * startRealTime);
		SampleHolder audioSample = new SampleHolder(2);
		audioSample.ensureSpaceForWrite(1024 * 2);
		final SampleHolder videoSample = new SampleHolder(0);
		int pendingVideoDecoderInputBufferIndex = -1;

		int frameCount = 0;
		long totalSaveFrameTimeUs = 0;
		final Watermark[] wmcontainer = new Watermark[watermarks.size()];
		watermarks.toArray(wmcontainer);

		// Frame dropping compares each decoded pts with this, starting from the range start.
		mLastVideoPts = startRealTimeUs;

		boolean inputDone = false, outputDone = false, writeAudio = false;
		double vprogress = .0f, aprogress = .0f;
		long lastVideoSamplePts = 0;
		long frameSaveTime;

		while (!outputDone && !aborted) {
			// Extract audio samples
			int res = decoder.readData(trackIndices[1],
					startRealTimeUs, null, audioSample, false);
			// -3 is handled as a sample having been read into audioSample; audio stamped outside
			// the range is discarded.
			if (res == -3) {
				double sampleTime = audioSample.timeUs / (1E06);
				aprogress = sampleTime / endRealTime;
				if (sampleTime < startRealTime
						|| sampleTime > endRealTime) {
					audioSample.data.clear();
				} else {
					// samples read before the muxer starts are kept until it does
					if (this.encoderCore
							.isMuxerStarted()) {
						// Pending samples go out first, so the muxer receives audio in the order
						// it was read.
						for (SampleHolder holder : mPendingAudioSamples) {
							audioBufferInfo.offset = 0;
							audioBufferInfo.size = holder.size;
							audioBufferInfo.flags = holder.flags;
							audioBufferInfo.presentationTimeUs = holder.timeUs;
							encoderCore
									.writeAudioSample(
											holder.data,
											audioBufferInfo);
							writeAudio = true;
						}

						if (mPendingAudioSamples.size() > 0) {
							mPendingAudioSamples.clear();
						}

						audioBufferInfo.offset = 0;
						audioBufferInfo.size = audioSample.size;
						audioBufferInfo.flags = audioSample.flags;
						audioBufferInfo.presentationTimeUs = audioSample.timeUs;
						encoderCore
								.writeAudioSample(audioSample.data,
										audioBufferInfo);
						writeAudio = true;
						audioSample.data.clear();
					} else {
						// The holder now belongs to the pending list, so a fresh one is allocated
						// for the next read.
						mPendingAudioSamples.add(audioSample);
						audioSample = new SampleHolder(2);
						audioSample.ensureSpaceForWrite(1024 * 2);
					}

				}
			} else if (res == -1) {
				// At the audio end-of-stream anything still pending is written out before bit 0x01
				// is set.
				for (SampleHolder holder : mPendingAudioSamples) {
					audioBufferInfo.offset = 0;
					audioBufferInfo.size = holder.size;
					audioBufferInfo.flags = holder.flags;
					audioBufferInfo.presentationTimeUs = holder.timeUs;
					encoderCore.writeAudioSample(
							holder.data, audioBufferInfo);
					writeAudio = true;
				}

				if (mPendingAudioSamples.size() > 0) {
					mPendingAudioSamples.clear();
				}

				endedTracks |= 0x01;
				Logger.debug("[VideoEditorHardware]Read Audio end");
				// Once every found track has ended, a last written audio pts below a tenth of
				// audioStreamDuration is treated as a broken file. Example: audioStreamDuration
				// 10000000 gives a limit of 1000000; the pts is still 0 if no audio was written.
				if (endedTracks == foundTracks) {
					if (audioStreamDuration * 0.1 > audioBufferInfo.presentationTimeUs) {

						Logger.debug("[VideoEditorHardware]audio  IllegalStateException, progress v: "
								+ vprogress + " a:" + aprogress);
						throw new IllegalStateException(
								"Illegal file!");
					}
					inputDone = true;
				}
			}

			// Extract video samples.
			if (pendingVideoDecoderInputBufferIndex < 0 && !inputDone) {
				// A decoder input buffer index is held until a sample has been read into it, so a
				// new buffer is not dequeued while one is still waiting.
				pendingVideoDecoderInputBufferIndex = videoDecoder.dequeueInputBuffer(0);
				if (pendingVideoDecoderInputBufferIndex >= 0) {
					// Extract some more input bytes
					videoSample.data = decoderInputBuffers[pendingVideoDecoderInputBufferIndex];
					// readData writes straight into the codec's input buffer; clear() resets the
					// position so the written length counts from 0.
					videoSample.data.clear();
				}
			}

			if (pendingVideoDecoderInputBufferIndex >= 0) {
				final int sampleStatus = decoder.readData(
						trackIndices[0], startRealTimeUs, null,
						videoSample, false);
				if (sampleStatus == -3
						&& !inputDone) {
					// The sample length is the buffer position left after readData wrote into it.
					final int size = videoSample.data.position();
					lastVideoSamplePts = videoSample.timeUs;
					videoDecoder.queueInputBuffer(pendingVideoDecoderInputBufferIndex, 0,
							size, lastVideoSamplePts, 0);
					pendingVideoDecoderInputBufferIndex = -1;
					// Progress as a fraction of the end time, not of the range length.
					vprogress = lastVideoSamplePts / (endRealTime * 1E06);
				} else if (sampleStatus == -1) {
					// End of stream goes to the decoder only when every found track has ended, or
					// when video and audio are both past 90% of their stream durations; otherwise
					// the buffer stays pending and the read is retried on the next pass. Example:
					// videoStreamDuration 10000000 needs a last video pts above 9000000.
					endedTracks |= 0x02;
					if (endedTracks == foundTracks
							|| (lastVideoSamplePts > videoStreamDuration * 0.9 && audioBufferInfo.presentationTimeUs > audioStreamDuration * 0.9)) {

						Logger.debug("[VideoEditorHardware]video  stopContral " + (endedTracks == foundTracks));
						videoDecoder
								.queueInputBuffer(pendingVideoDecoderInputBufferIndex, 0,
										0, 0,
										MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						pendingVideoDecoderInputBufferIndex = -1;
						inputDone = true;
					}
				}
			}

			// Drain decoder output.
			if (!outputDone) {
				final int decoderStatus = videoDecoder.dequeueOutputBuffer(decodeBufferInfo, TIMEOUT_USEC);
				// Negative status codes carry no frame and are only logged or passed over.
				if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					videoDecoder.getOutputFormat();
				} else if (decoderStatus < 0) {
					log("unexpected result from decoder.dequeueOutputBuffer: "
							+ decoderStatus);
				} else { // decoderStatus >= 0
					// Decoder end-of-stream ends the loop; continue jumps straight to the loop
					// test.
					if ((decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
						continue;
					}

					boolean doRender = (decodeBufferInfo.size != 0);
					// As soon as we call releaseOutputBuffer, the
					// buffer may
					// be
					// reused (since we told MediaCodec to render to a
					// Surface), so
					// we must complete all
					// GL operations
					// first.

					if (!doRender && decodeBufferInfo.size == 0
							&& decodeBufferInfo.presentationTimeUs >= 0) {
						// A zero-size buffer with a non-negative timestamp is rendered as well, so
						// only a zero-size buffer with a negative timestamp is skipped.
						doRender = true;
					}

					final long startWhen = System.nanoTime();
					videoDecoder.releaseOutputBuffer(decoderStatus,
							doRender);
					if (doRender) {
						// Waits until the frame released to the surface is ready to be drawn.
						outputSurface.awaitNewImage();
						final long decodedPts = decodeBufferInfo.presentationTimeUs;

						double decodePts = decodedPts
								/ (1E06);
						double totalTime = endRealTime - startRealTime;
						// Only frames inside the range reach the encoder, and the first frame past
						// the end finishes output even if audio remains.
						if (decodePts >= startRealTime && decodePts <= endRealTime) {
							// frame drop
							if (this.mOutFrameRate > 0f
									&& this.mOutFrameRate < this.averFrameRate) {

								// When the output rate is below the source average, a frame is
								// dropped unless its pts is past the last output pts, and each
								// kept frame is restamped one output interval later. Example at 15
								// fps from 30 fps starting at 0: pts 0 is dropped, 33333 becomes
								// 66666, 66667 becomes 133332 and 100000 is dropped, so about
								// every other frame survives.
								if (decodedPts <= this.mLastVideoPts) {
									Logger
											.verbose("[VideoEditorHardware]Drop frame");
									// The encoder is still drained on a dropped frame so its
									// output keeps moving.
									this.encoderCore.drainEncoder(false);
									continue;
								}
								decodeBufferInfo.presentationTimeUs = (this.mLastVideoPts + 2 * this.mHlfFrameDelta);
								this.mLastVideoPts = decodeBufferInfo.presentationTimeUs;
							}
							// Draws the surface texture through texMatrix with the watermarks at
							// the possibly restamped pts; drainEncoder(false) then collects what
							// the encoder has produced without ending the stream.
							outputSurface.drawImage(
									this.encoderCore.getRenderMode() == 1,
									decodeBufferInfo.presentationTimeUs,
									this.texMatrix, wmcontainer);
							this.encoderCore.drainEncoder(false);
							// System.nanoTime counts nanoseconds, so this sum is in nanoseconds;
							// the log divides by 1000 to print microseconds.
							frameSaveTime = System.nanoTime() - startWhen;
							totalSaveFrameTimeUs += frameSaveTime;
							frameCount++;

							if (getListener() != null) {
								// Reported as seconds into the range out of the range length.
								getListener().onProgressUpdate(this,
										decodePts - startRealTime, totalTime);
							}
						} else if (decodePts > endRealTime) {
							outputDone = true;
						}
					}
				}
			}
		}
		// For empty audio to finish muxing;
		if (!writeAudio) {
			if (trackIndices[1] >= 0) {
				audioBufferInfo.offset = 0;
				// The written sample is 325 bytes from audioSample's buffer, flagged as a key
				// frame at the range start.
				audioSample.size = 325;
				audioBufferInfo.size = 325;
				audioSample.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
				audioBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
				audioBufferInfo.presentationTimeUs = startRealTimeUs;
				encoderCore.writeAudioSample(
						audioSample.data, audioBufferInfo);
				audioSample.data.clear();
			}
		}

		// Watermarks are released here on normal exit and on abort; an exception thrown from the
		// loop skips this step.
		for (int i = 0; i < wmcontainer.length; i++) {
			if (wmcontainer[i] != null)
				wmcontainer[i].release();
		}
		if (frameCount > 0) {
			Logger.debug("[VideoEditorHardware]Saving " + frameCount
					+ " frames took "
					+ (totalSaveFrameTimeUs / frameCount / 1000)
					+ " us per frame");
		}
	}

	@Override
	public void initResample(int outSampleRate, int outChannelNb,
			int outSamplesNb, int outVolume, int mediatype,
			int outtimebase) {
		throw new RuntimeException(
				"Hardware video resample not support, Try software FFmpeg concat version");
	}

	@Override
	public void release() {
		// Frees the encoder left from the last transcode, if there is one.
		if (this.encoderCore != null) {
			this.encoderCore.release();
		}
	}

	@Override
	public int resample(byte[] inData, int numOfSamples,
			byte[] outData, int[] outLinelen) {
		throw new RuntimeException(
				"Hardware video resample not support, Try software FFmpeg concat version");
	}

	@Override
	public byte[] resample(byte[] buffer, int inlen, int[] outLen) {
		throw new RuntimeException(
				"Hardware video resample not support, Try software FFmpeg concat version");
	}

	@Override
	public int seekGetFrame(float seektime) {
		throw new RuntimeException(
				"Hardware video seek video frame not support, Try software FFmpeg get video frame version");
	}

	@Override
	public int startGetFrame(int width, int height) {
		throw new RuntimeException(
				"Hardware video get video frame not support, Try software FFmpeg get video frame version");
	}

	@Override
	public int stopGetFrame() {
		throw new RuntimeException(
				"Hardware video get video frame not support, Try software FFmpeg get video frame version");
	}

	@Override
	public int stripVideo(String inputFile, String outputPath, float start,
			float end) {
		throw new RuntimeException(
				"Hardware video strip video not support, Try software FFmpeg concat version");
	}

	/**
	 * Runs the hardware transcode on its own thread and, if it throws, repeats the cut with a
	 * VideoFilterEdit on that same thread. It also serves as the fallback's listener, re-sending
	 * each event to the hardware editor's listener with the hardware editor as the source.
	 */
	private static class VideoEditorHardwareWrapper implements Runnable,
            MTMVVideoEditorListener {

		private double startTime;
		private double endTime;
		private String path;
		private Context context;
		private VideoEditorHardware hardware;
		private Throwable error;

		/**
		 * Software editor for the fallback; released on its ended or canceled event, or at once if
		 * it fails to open.
		 */
		VideoFilterEdit FallbackVE = null;

		private VideoEditorHardwareWrapper(VideoEditorHardware hardware,
										   Context context) {
			this.hardware = hardware;
			this.context = context;

		}

		/**
		 * Blocks the caller until the worker thread has finished; a Throwable stored by run is
		 * rethrown here, on the caller's thread.
		 */
		public static void executeAndWait(VideoEditorHardware hardware,
										  Context context, String path, double startTime, double endTime)
				throws Throwable {
			VideoEditorHardwareWrapper wrapper = new VideoEditorHardwareWrapper(
					hardware, context);
			wrapper.path = path;
			wrapper.startTime = startTime;
			wrapper.endTime = endTime;

			Thread th = new Thread(wrapper, "codec test");
			th.start();
			th.join();

			if (wrapper.error != null) {
				throw wrapper.error;
			}
		}

		@Override
		public void onProgressCanceled(MTMVVideoEditor videoEditor) {
			if (hardware.getListener() != null) {
				hardware.getListener().onProgressCanceled(hardware);
			}
			if (FallbackVE != null) {
				FallbackVE.release();
			}
		}

		@Override
		public void onProgressBegan(MTMVVideoEditor videoEditor) {
			if (hardware.getListener() != null) {
				hardware.getListener().onProgressBegan(hardware);
			}

		}

		@Override
		public void onProgressUpdate(MTMVVideoEditor videoEditor, double progress,
					  double total) {
			if (hardware.getListener() != null) {
				// Progress past the total is clamped, so 10.2 of 10 is reported as 10.
				if (progress > total) {
					progress = total;
				}
				hardware.getListener().onProgressUpdate(hardware, progress, total);
			}

		}

		@Override
		public void onProgressEnded(MTMVVideoEditor videoEditor) {
			if (hardware.getListener() != null) {
				hardware.getListener().onProgressEnded(hardware);
			}
			if (FallbackVE != null) {
				FallbackVE.release();
			}
		}

		@Override
		public void onProgressFailed(MTMVVideoEditor videoEditor, double error, double extra) {
			if (hardware.getListener() != null) {
				hardware.getListener().onProgressFailed(hardware, error, extra);
			}
		}

		@Override
		public void onProgressReset(MTMVVideoEditor videoEditor,
					  double progress, double total) {
			if (hardware.getListener() != null) {
				hardware.getListener().onProgressReset(hardware, progress, total);
			}
		}

		@Override
		public void run() {
			// Stays false unless the software cut succeeds, and decides whether the partial output
			// is deleted and the error kept.
			boolean svfallback_result = false;
			try {

				// hardwareExceptionFlag sends control to the fallback path without running the
				// hardware transcode.
				if (hardware.hardwareExceptionFlag) {
					// For debugging; faking a software exception;
					throw new Throwable("TEST: Hardware to software");
				}

				hardware.transcodeRange(path, startTime, endTime);

				// After an abort the stream is not ended, but the encoder is released either way.
				if (!hardware.aborted) {
					hardware.encoderCore.drainEncoder(true);
				}
				hardware.encoderCore.release();
				hardware.softwareFallback = false;
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.debug("[VideoEditorHardware]Hardware encoder fail! Try to encode with FFmpeg!");

				// The listener is told that progress restarts from zero before any fallback runs.
				onProgressReset(hardware, 0, 0);
				// No fallback runs after an abort; svfallback_result then stays false, so the
				// output is deleted and the error stored.
				if (!hardware.aborted) {

					FallbackVE = new VideoFilterEdit(context);
					FallbackVE.setListener(this);
					boolean open_result = FallbackVE.open(hardware.sourcePath);
					// A one-element array, so the watcher Runnable can see the stop request made
					// by this thread.
					final boolean[] flag = new boolean[1];
					flag[0] = true;
					// aborts the software editor when the hardware editor is aborted
					Thread stophardware = new Thread(new Runnable() {
						@Override
						public void run() {
							// Polls every 30 ms and leaves the loop on abort, on interrupt or when
							// flag[0] is cleared; the software editor is aborted only in the abort
							// case.
							while (!hardware.aborted
									&& !Thread.interrupted()
									&& flag[0]) {
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (hardware.aborted) {
								try {
									FallbackVE
											.abort();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					if (open_result) {
						stophardware.start();
						svfallback_result = FallbackVE.cutVideo(hardware.lastMediaParam);
						if (svfallback_result == false) {
							Logger.debug("[VideoEditorHardware]VideoEditorAny cut fail! Please check media file format!");
						}
						// Set whenever the fallback was opened, even if its cut failed, so
						// doCutVideo leaves the end and cancel notifications to the fallback.
						hardware.softwareFallback = true;
					} else {
						svfallback_result = false;
						FallbackVE.release();
					}
					// flag[0] is cleared before interrupt(), because an interrupt caught during
					// sleep clears the interrupted status and only the flag then ends the loop.
					flag[0] = false;
					stophardware.interrupt();
					if (open_result)
						FallbackVE.close();
				}
				// When neither path produced output, the partial file is removed and the hardware
				// error is stored for executeAndWait to rethrow.
				if (!svfallback_result) {
					File file = new File(path);
					if (file.exists())
						file.delete();
					this.error = e;
				}
			}
		}
	}
}
