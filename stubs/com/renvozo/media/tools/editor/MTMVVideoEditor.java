// Stands in for the maker's native video editor base (MTMVVideoEditor): the public entry points
// that lead to the subclass's do* work, and the listener of the editing progress.
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;

import com.renvozo.media.tools.filter.MediaFilter;

public abstract class MTMVVideoEditor {
    public interface MTMVVideoEditorListener {
        void onProgressBegan(MTMVVideoEditor editor);

        void onProgressUpdate(MTMVVideoEditor editor, double progress, double total);

        void onProgressEnded(MTMVVideoEditor editor);

        void onProgressCanceled(MTMVVideoEditor editor);

        void onProgressFailed(MTMVVideoEditor editor, double error, double extra);

        /** The progress starts again from {@code progress} (a second pass over the range). */
        default void onProgressReset(MTMVVideoEditor editor, double progress, double total) {
        }
    }

    /** The cut mode of the running edit: 1 keeps the scale, 2 a fixed shorter side. */
    protected int mode;
    /** The output frame rate asked for; 0 keeps the source's. */
    protected float mOutFrameRate;
    /** Half the output frame interval, in microseconds. */
    protected long mHlfFrameDelta;
    /** The output rotation asked for, in degrees. */
    protected int mOutVideoRotate;
    /** The time of the last frame put out, in microseconds. */
    protected long mLastVideoPts;
    /** When set, a hardware edit fails on purpose to try the software path. */
    protected boolean hardwareExceptionFlag;

    private MTMVVideoEditorListener listener;

    public MTMVVideoEditorListener getListener() {
        return listener;
    }

    public void setListener(MTMVVideoEditorListener listener) {
        this.listener = listener;
    }

    public boolean open(String fileName) {
        return doOpen(fileName);
    }

    public void close() {
        doClose();
    }

    public int getShowWidth() {
        return doGetShowWidth();
    }

    public int getShowHeight() {
        return doGetShowHeight();
    }

    public int getVideoWidth() {
        return doGetVideoWidth();
    }

    public int getVideoHeight() {
        return doGetVideoHeight();
    }

    public int getVideoRotation() {
        return doGetVideoRotation();
    }

    public long getVideoStreamDuration() {
        return doGetVideoStreamDuration();
    }

    public long getAudioStreamDuration() {
        return doGetAudioStreamDuration();
    }

    public long getVideoBitrate() {
        return _getVideoBitrate();
    }

    /** The bit rate a re-encoded video is written with: the source's. */
    public long getVideoOutputBitrate() {
        return _getVideoBitrate();
    }

    public float getAverFrameRate() {
        return doGetAverFramerate();
    }

    public double getVideoDuration() {
        return doGetVideoDuration();
    }

    public boolean isAborted() {
        return doIsAborted();
    }

    public void abort() {
        doAbort();
    }

    /** Cuts/crops/scales the opened file as param says; false on any failure. */
    public boolean cutVideo(MTMVMediaParam param) {
        try {
            return doCutVideo(param);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int concatVideo(MTMVMediaParam param) {
        return doconcatVideo(param);
    }

    public int reverseVideo(MTMVMediaParam param) {
        return doReverseVideo(param);
    }

    /** Puts the audio files added before under the video; true when the filter answers 0. */
    public boolean combineMedia(String videoFile, String outFile) {
        return doCombineMedia(videoFile, outFile) == 0;
    }

    protected abstract String doGetCodecName(int type);
    protected abstract boolean doOpen(String fileName);
    protected abstract void doClose();
    protected abstract long _getVideoBitrate();
    protected abstract long _getAudioBitrate();
    protected abstract int doGetVideoWidth();
    protected abstract int doGetVideoHeight();
    protected abstract int doGetShowWidth();
    protected abstract int doGetShowHeight();
    protected abstract int doGetVideoRotation();
    // Work an editor without it does not do: -1 (failed), nothing, or no statistics.
    protected int doGetVideoExif() {
        return -1;
    }
    protected abstract int doGetStreamNum();
    protected abstract long doGetVideoStreamDuration();
    protected abstract long doGetAudioStreamDuration();
    public abstract int cutVideo(final String srcFileNmae, final String outFileName, float beginS, float endS);
    protected abstract boolean doCutVideo(MTMVMediaParam param) throws Exception;
    public abstract int convertAudio(String srcFileNmae, String outFileName, int isVideoType, int audioOnly, int srcSampleRate, float isWaterMark);
    protected abstract boolean doIsAborted();
    public abstract void initResample(int outChannels, int outSampleRate, int outForamt, int inChannels, int inSampleRate, int inFormat);
    public abstract int getNextResampleOutBufferSizeWithNextInputSize(int nextInputSize);
    public abstract int getNextResampleOutBufferSizeWithNextInputSamples(int nextInputSamples);
    public abstract int resample(byte[] input, int inputLen, byte[] output, int[] outLenArray);
    public abstract byte[] resample(byte[] buffer, int size, int[] outLenArray);
    public abstract int stripVideo(String inFile, String outFile, float beginS, float endS);
    public int muxPictureAudio(String pictureFile, String audioFile, String outFile, float beginS, float endS) {
        return -1;
    }
    public int scale(float sx) {
        return -1;
    }
    public int cut(float beginS, float endS) {
        return -1;
    }
    protected abstract int addConcatVideo(String filePath);
    protected abstract int doconcatVideo(MTMVMediaParam param);
    protected abstract float[] doGetConcatSegmentDuration();
    protected abstract float doGetAverFramerate();
    public int pictureVideo(String pictureFile, String outFile, float duringS) {
        return -1;
    }
    protected abstract void addCombineAudioSrcFile(final String audioFile, final boolean isLoop, final float sampleRate);
    protected abstract int doCombineMedia(String videoFile, String outFile);
    public abstract Bitmap getFrame(final float frameTime);
    protected abstract Bitmap doGetVideoFrame(float videoFrameSeek, int videoWidth, int videoHeight);
    protected abstract int doReverseVideo(MTMVMediaParam param);
    protected abstract int doReverseVideo(String outFile, int mode);
    protected abstract double doGetVideoDuration();
    protected abstract int doGenerateThumb(String filename, String imageName, double[] times, int width);
    protected abstract void doAbort();
    public abstract void abortCombineMedia();
    public abstract void release();
    public int setEncodeCodecId(int avID) {
        return -1;
    }
    public int setEncodeProfile(int profile) {
        return -1;
    }
    public void setEnableHardwareDecoder(boolean enable) {
    }
    public void setEnableHardwareEncoder(boolean enable) {
    }
    public void setEnableStatistics(boolean enable) {
    }
    public void setNeedFillAudioTrack(boolean isNeed) {
    }
    public void setEnableFastStart(boolean enable) {
    }
    public String getStatisticsJson() {
        return null;
    }
    public abstract int seekGetFrame(float videoFrameSeek);
    public void pause() {
    }
    public void resume() {
    }
    protected abstract int doremuxStripMedia(String curFile, String outFile, int isSplit);
    public abstract int startGetFrame(int width, int height);
    public int getFrameAmount() {
        return -1;
    }
    public int getVideoFormat() {
        return -1;
    }
    public abstract int stopGetFrame();
    public abstract int getVideoRGBAFrameSize();
    public int externalFrameProcess(String externalDetailJson) {
        return -1;
    }
    public int setFrameExternalProcessCallback(MediaFilter.FrameExternalProcessCallback callback) {
        return -1;
    }
    public int setExternalFrameProcessFPS(int fps) {
        return -1;
    }
}
