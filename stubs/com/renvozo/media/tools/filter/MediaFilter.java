// Stands in for the maker's native media filter (MediaFilter). What Android's MediaExtractor and
// MediaMuxer can do is done for real: reading a file's streams, and copying its samples (whole, or
// a cut time range, or several files one after another) into a new MP4. Settings are kept. Work
// that needs the native decoder/encoder (scaling, cropping, padding, speed, reverse, audio
// conversion and resampling, frames as pixels, thumbnails, watermarks) answers -1.
package com.renvozo.media.tools.filter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaFilter {
    public interface FrameExternalProcessCallback {
        void onFrameProcess(ByteBuffer frame, int width, int height, long ptsUs);
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Object> CALLBACK_OWNERS = new ConcurrentHashMap<>();

    /** Registers the owner that is told of progress and returns its handle. */
    public static long getCallbackHandle(Object owner) {
        long handle = NEXT_HANDLE.getAndIncrement();
        CALLBACK_OWNERS.put(handle, owner);
        return handle;
    }

    private String inputPath;
    private String outputPath;
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private long videoBitrate;
    private long audioBitrate;
    private long videoDurationUs;
    private long audioDurationUs;
    private int streamNum;
    private String videoMime;
    private String audioMime;
    private float frameRate;
    private long seekTimeMs;
    private float cutStartS = -1;
    private float cutDurationS = -1;
    private int outWidth;
    private int outHeight;
    private int processMode;
    private volatile boolean aborted;
    private volatile boolean paused;
    private final List<String> concatFiles = new ArrayList<>();
    private float[] concatDurations = new float[0];
    private final Map<String, Object> settings = new ConcurrentHashMap<>();
    private FrameExternalProcessCallback frameCallback;

    public void init() {
        aborted = false;
        cutStartS = -1;
        cutDurationS = -1;
        seekTimeMs = 0;
    }

    public boolean open(String path, long handle) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            streamNum = extractor.getTrackCount();
            videoMime = null;
            audioMime = null;
            for (int i = 0; i < streamNum; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoMime == null) {
                    videoMime = mime;
                    videoWidth = f.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = f.getInteger(MediaFormat.KEY_HEIGHT);
                    rotation = f.containsKey(MediaFormat.KEY_ROTATION) ? f.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    videoBitrate = f.containsKey(MediaFormat.KEY_BIT_RATE) ? f.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                    videoDurationUs = f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) : 0;
                    frameRate = f.containsKey(MediaFormat.KEY_FRAME_RATE) ? f.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                } else if (mime.startsWith("audio/") && audioMime == null) {
                    audioMime = mime;
                    audioBitrate = f.containsKey(MediaFormat.KEY_BIT_RATE) ? f.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                    audioDurationUs = f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) : 0;
                }
            }
            inputPath = path;
            return videoMime != null || audioMime != null;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    public void close() {
        inputPath = null;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** The size as shown: width and height swapped for a 90/270 rotation. */
    public int getShowWidth() {
        return rotation % 180 == 0 ? videoWidth : videoHeight;
    }

    public int getShowHeight() {
        return rotation % 180 == 0 ? videoHeight : videoWidth;
    }

    public int getVideoRotation() {
        return rotation;
    }

    public int getVideoExif() {
        return rotation;
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public long getAudioBitrate() {
        return audioBitrate;
    }

    public long getVideoStreamDuration() {
        return videoDurationUs;
    }

    public long getAudioStreamDuration() {
        return audioDurationUs;
    }

    /** Seconds. */
    public double getVideoDuration() {
        return Math.max(videoDurationUs, audioDurationUs) / 1_000_000.0;
    }

    public int getStreamNum() {
        return streamNum;
    }

    public String getCodecName(int type) {
        return type == 0 ? videoMime : audioMime;
    }

    public float getAverFramerate() {
        return frameRate;
    }

    public void setSeekTime(long ms) {
        seekTimeMs = ms;
    }

    public int setOutputFile(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        outputPath = path;
        return 0;
    }

    public int cut(float startS, float durationS) {
        cutStartS = startS;
        cutDurationS = durationS;
        return 0;
    }

    public int setOutputSize(int w, int h) {
        outWidth = w;
        outHeight = h;
        return 0;
    }

    public void setCropPosition(int x, int y) {
        settings.put("cropPosition", new int[]{x, y});
    }

    public void setCropSize(int w, int h) {
        settings.put("cropSize", new int[]{w, h});
    }

    public void setProcessMode(int mode) {
        processMode = mode;
    }

    public void setSpeed(float speed, float scale) {
        settings.put("speed", new float[]{speed, scale});
    }

    public void setPaddingColor(int color, int left, int top, int right) {
        settings.put("padding", new int[]{color, left, top, right});
    }

    public void setVideoBitrate(long bitrate) {
        settings.put("videoBitrate", bitrate);
    }

    public void setAudioBitrate(long bitrate) {
        settings.put("audioBitrate", bitrate);
    }

    public void setFrameRate(float fps) {
        settings.put("frameRate", fps);
    }

    /**
     * Copies the opened file (from the seek time, or the cut range) into the output file. Only a
     * plain copy can be done here: with an output size other than the shown size, or a process mode
     * that re-encodes, it answers -1.
     */
    public int process() {
        if (inputPath == null || outputPath == null) {
            return -1;
        }
        boolean resized = outWidth > 0 && outHeight > 0 && (outWidth != getShowWidth() || outHeight != getShowHeight());
        if (resized || processMode != 0) {
            return -1;
        }
        long startUs = cutStartS >= 0 ? (long) (cutStartS * 1_000_000L) : seekTimeMs * 1000L;
        long endUs = cutStartS >= 0 && cutDurationS > 0 ? startUs + (long) (cutDurationS * 1_000_000L) : Long.MAX_VALUE;
        return copy(new String[]{inputPath}, outputPath, startUs, endUs) ? 0 : -1;
    }

    public int stripVideo(String in, String out, float beginS, float endS, long handle) {
        return copy(new String[]{in}, out, (long) (beginS * 1_000_000L), (long) (endS * 1_000_000L)) ? 0 : -1;
    }

    public int remuxStripMedia(String in, String out, int isSplit, long handle) {
        return copy(new String[]{in}, out, 0, Long.MAX_VALUE) ? 0 : -1;
    }

    public int addConcatVideo(String path) {
        concatFiles.add(path);
        return 0;
    }

    public int concatVideo(String out, long handle) {
        String[] files = concatFiles.toArray(new String[0]);
        concatFiles.clear();
        return files.length > 0 && copy(files, out, 0, Long.MAX_VALUE) ? 0 : -1;
    }

    public float[] getConcatSegmentDuration() {
        return concatDurations;
    }

    /**
     * Writes the samples of the files' first video and audio tracks in [startUs, endUs) one file
     * after another, each file's times following the previous one's end.
     */
    private boolean copy(String[] files, String out, long startUs, long endUs) {
        MediaMuxer muxer = null;
        float[] durations = new float[files.length];
        try {
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int muxVideo = -1;
            int muxAudio = -1;
            long offsetUs = 0;
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int n = 0; n < files.length; n++) {
                MediaExtractor ex = new MediaExtractor();
                try {
                    ex.setDataSource(files[n]);
                    int[] map = new int[ex.getTrackCount()];
                    for (int i = 0; i < map.length; i++) {
                        MediaFormat f = ex.getTrackFormat(i);
                        String mime = f.getString(MediaFormat.KEY_MIME);
                        map[i] = -1;
                        if (mime != null && mime.startsWith("video/")) {
                            if (muxVideo < 0) {
                                muxVideo = muxer.addTrack(f);
                            }
                            map[i] = muxVideo;
                        } else if (mime != null && mime.startsWith("audio/")) {
                            if (muxAudio < 0) {
                                muxAudio = muxer.addTrack(f);
                            }
                            map[i] = muxAudio;
                        }
                        if (map[i] >= 0) {
                            ex.selectTrack(i);
                        }
                    }
                    if (n == 0) {
                        muxer.start();
                    }
                    if (startUs > 0) {
                        ex.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }
                    long lastUs = 0;
                    while (!aborted) {
                        int size = ex.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        long t = ex.getSampleTime();
                        if (t >= endUs) {
                            break;
                        }
                        int track = ex.getSampleTrackIndex();
                        if (t >= startUs && track >= 0 && track < map.length && map[track] >= 0) {
                            info.set(0, size, offsetUs + t - startUs,
                                    (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                            muxer.writeSampleData(map[track], buffer, info);
                            lastUs = Math.max(lastUs, t - startUs);
                        }
                        ex.advance();
                    }
                    durations[n] = lastUs / 1_000_000f;
                    offsetUs += lastUs + 1;
                } finally {
                    ex.release();
                }
            }
            muxer.stop();
            concatDurations = durations;
            return !aborted;
        } catch (Exception e) {
            return false;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public boolean isAborted() {
        return aborted;
    }

    public void abort() {
        aborted = true;
    }

    public void abortCombineMedia() {
        aborted = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public int convertAudio(String in, String out, int isVideoType, int audioOnly, int srcSampleRate, float isWaterMark) {
        return -1;
    }

    public void initResample(int outChannels, int outSampleRate, int outFormat, int inChannels, int inSampleRate, int inFormat) {
        settings.put("resample", new int[]{outChannels, outSampleRate, outFormat, inChannels, inSampleRate, inFormat});
    }

    public int getNextResampleOutBufferSizeWithNextInputSize(int size) {
        return -1;
    }

    public int getNextResampleOutBufferSizeWithNextInputSamples(int samples) {
        return -1;
    }

    public int resample(byte[] input, int inputLen, byte[] output, int[] outLen) {
        return -1;
    }

    public int pictureVideo(String picture, String out, float durationS) {
        return -1;
    }

    public void addCombineAudioSrcFile(String audioFile, boolean isLoop, float sampleRate) {
        settings.put("combineAudio", audioFile);
    }

    public int combineMedia(String videoFile, String out, String tempDir, long handle) {
        return -1;
    }

    public int getVideoRGBAFrameSize(int[] width, int[] height) {
        width[0] = getShowWidth();
        height[0] = getShowHeight();
        return width[0] * height[0] * 4;
    }

    public int getFrame(float timeS, ByteBuffer out) {
        return -1;
    }

    public int getVideoFrame(float timeS, ByteBuffer out, int w, int h) {
        return -1;
    }

    public int generateThumb(String file, String image, double[] times, int width, long handle) {
        return -1;
    }

    public int setEncodeCodecId(int id) {
        settings.put("codecId", id);
        return 0;
    }

    public int setEncodeProfile(int profile) {
        settings.put("profile", profile);
        return 0;
    }

    public void setEnableHardwareDecoder(boolean enable) {
        settings.put("hwDecoder", enable);
    }

    public void setEnableHardwareEncoder(boolean enable) {
        settings.put("hwEncoder", enable);
    }

    public void setEnableStatistics(boolean enable) {
        settings.put("statistics", enable);
    }

    public void setNeedFillAudioTrack(boolean need) {
        settings.put("fillAudio", need);
    }

    public void setEnableFastStart(boolean enable) {
        settings.put("fastStart", enable);
    }

    public String getStatisticsJson() {
        return "{\"width\":" + videoWidth + ",\"height\":" + videoHeight + ",\"duration\":" + getVideoDuration() + "}";
    }

    public void addWatermark(String path, int x, int y, int w, int h, float start, float duration) {
        settings.put("watermark", path);
    }

    public int seekGetFrame(float timeMs) {
        return -1;
    }

    public int startGetFrame(int w, int h) {
        return -1;
    }

    public int getFrameAmount() {
        return frameRate > 0 ? (int) (frameRate * videoDurationUs / 1_000_000L) : -1;
    }

    public int getVideoFormat() {
        return videoMime == null ? -1 : 0;
    }

    public int stopGetFrame() {
        return 0;
    }

    public int externalFrameProcess(String json) {
        return -1;
    }

    public int setFrameExternalProcessCallback(FrameExternalProcessCallback callback) {
        frameCallback = callback;
        return 0;
    }

    public int setExternalFrameProcessFPS(int fps) {
        settings.put("externalFps", fps);
        return 0;
    }
}
