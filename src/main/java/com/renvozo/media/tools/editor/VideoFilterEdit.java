/*
 * Wraps one native MediaFilter per instance to carry out the editor jobs that the MTMVVideoEditor
 * base class hands down: opening a file, cutting, reversing, concatenating, combining audio and
 * video, grabbing frames and resampling audio. A successful doOpen stores the stream properties in
 * fields that the getters then return, and doCutVideo, doClose, doReverseVideo(String, int),
 * getFrameAmount and getVideoFormat refuse to work until it has run. Jobs driven by an
 * MTMVMediaParam go through outParameterAssm, which copies the param onto the filter before
 * process() runs. Combining and picture muxing stage intermediate files in a timestamped folder
 * under the external cache directory and delete it afterwards, and postInfo relays progress events
 * to the listener.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.renvozo.media.tools.NativeLoader;
import com.renvozo.media.tools.filter.MediaFilter;
import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * VideoFilterEdit is designed for process media file source
 */
@Keep
public class VideoFilterEdit extends MTMVVideoEditor {
    private static final String TAG = "VideoFilterEdit";

    //load native libraries
    static {
        // Runs once when the class is initialized, so the native libraries are loaded before any
        // instance creates or uses its MediaFilter.
        NativeLoader.load();
    }

    /**
     * Static, so one value is shared by every instance; while it is true, postInfo returns before
     * it looks up the listener, and no event is delivered.
     */
    private static boolean noNotifyInfo = false;

    /**
     * Cached bitrates and durations are written only when doOpen succeeds and are returned by the
     * getters without querying the filter again.
     */
    private long mVideoBitrate;
    private long mAudioBitrate;
    /**
     * True only after mediaFilter.open succeeded; doClose clears it, and doOpen clears it before
     * re-initializing the filter.
     */
    private boolean isOpened = false;
    /**
     * One filter lives for the whole lifetime of the instance and is reused across opens; doOpen
     * closes it and calls init again instead of creating a new one.
     */
    private MediaFilter mediaFilter = new MediaFilter();
    /**
     * Android returns null here when external storage is not available; every method that stages
     * files throws IllegalStateException when this is null or not a directory.
     */
    private final File mCacheDir;
    //exposure property
    private int mVideoWidth;
    /**
     * Dimensions, rotation and exif are refreshed only by a successful open; a failed open leaves
     * the previous file's values in these fields.
     */
    private int mVideoHeight;
    private int mRotation;
    private int mShowWidth;
    private int mShowHeight;
    private int mExif;
    private long mVideoStreamDuration;
    private long mAudioStreamDuration;

    /**
     * Create VideoFilterEdit instance.
     *
     * @param context for android Context.
     */
    public VideoFilterEdit(Context context) {
        // The cache directory is read once, here, so a later change in storage state is not seen
        // by this instance.
        mCacheDir = context.getExternalCacheDir();
    }

    /**
     * Assemble MTMVMediaParam to outer parameter.
     *
     * @param param MTMVMediaParam to replace dirty parameters.
     */
    private void outParameterAssm(MTMVMediaParam param) {

        // Each setting is pushed only when its field holds a usable value, so a param left at its
        // defaults leaves that filter setting untouched; a negative x or y means no crop position
        // is set.
        if (param.x >= 0 && param.y >= 0) {
            mediaFilter.setCropPosition(param.x, param.y);
        }

        if (param.width > 0 && param.height > 0) {
            mediaFilter.setCropSize(param.width, param.height);
        }

        // Any positive speedScale switches the filter to process mode 2 and applies speed and
        // scale together.
        if (param.speedScale > 0) {
            mediaFilter.setProcessMode(2);
            mediaFilter.setSpeed(param.speed, param.speedScale);
        }

        if (param.outWidth > 0 && param.outHeight > 0) {
            mediaFilter.setOutputSize(param.outWidth, param.outHeight);
        }

        // A non-positive duration, or Double.MAX_VALUE, is replaced by the full video duration and
        // written back into param; e.g. startTime 2.0 and duration 0 on a 10.0 video become
        // cut(2.0f, 10.0f).
        if (param.duration <= 0 || param.duration == Double.MAX_VALUE) {
            param.duration = mediaFilter.getVideoDuration();
        }

        // Both values are narrowed from double to float for the native call.
        if (param.startTime >= 0 && param.duration > 0) {
            mediaFilter.cut((float) param.startTime, (float) param.duration);
        }

        if (param.paddingLeft > 0 || param.paddingTop > 0 || param.paddingRight > 0) {
            mediaFilter.setPaddingColor(param.getAlpha(), param.paddingLeft, param.paddingTop, param.paddingRight);
        }

        // Runs on every call, so param.color and the three paddings are sent to the filter even
        // when no padding is positive.
        mediaFilter.setPaddingColor(param.color, param.paddingLeft, param.paddingTop, param.paddingRight);

        if (param.speed >= 0 && param.speedScale > 0) {
            mediaFilter.setProcessMode(2);
            mediaFilter.setSpeed(param.speed, param.speedScale);
        }

        // A zero or negative bitrate or frame rate leaves the filter's own value in place.
        if (param.getVideoBitrate() > 0) {
            mediaFilter.setVideoBitrate(param.getVideoBitrate());
        }

        if (param.getFrameRate() > 0) {
            mediaFilter.setFrameRate(param.getFrameRate());
        }

        if (param.getAudioBitrate() > 0) {
            mediaFilter.setAudioBitrate(param.getAudioBitrate());
        }

        // Each watermark bitmap is written out as a PNG by addWatermark, which throws
        // IllegalStateException when there is no cache directory, so a param that carries
        // watermarks needs one.
        for (MTMVMediaParam.OriginWatermarkData data : param.watermarks) {
            addWatermark(data.bitmap, data.x, data.y, data.width, data.height, data.startTime, data.duration);
        }

    }

    /**
     * Bound to the main looper and created once, when the class loads; it is shared by all
     * instances.
     */
    private static final Handler sHandler;

    static {
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Forwards an editor event to the current listener.
     */
    public void postInfo(final int infoType, final double value1, final double value2) {
        // infoType 1 to 5 map to began, update, ended, canceled and failed, and any other value is
        // ignored; the listener is called directly on the thread that calls this method.
        if (noNotifyInfo) {
            return;
        }

        WeakReference<MTMVVideoEditor.MTMVVideoEditorListener> weakReference = null;
        // The lock is the class object, so listener lookups in every instance take turns; the
        // listener is then called outside the lock.
        synchronized (VideoFilterEdit.class) {
            if (getListener() == null) {
                Logger.warn("[VideoFilterEdit]_postInfo getListener() == null return");
                return;
            } else {
                weakReference = new WeakReference<>(getListener());
            }
        }

        if (1 == infoType) {
            if (weakReference.get() != null) {
                MTMVVideoEditor.MTMVVideoEditorListener listener = weakReference.get();
                if (listener != null) {
                    listener.onProgressBegan(VideoFilterEdit.this);
                }
            }
        } else if (2 == infoType) {
            if (weakReference.get() != null) {
                MTMVVideoEditor.MTMVVideoEditorListener listener = weakReference.get();
                if (listener != null) {
                    // value1 and value2 reach the listener unchanged; only the update and failed
                    // events carry them.
                    listener.onProgressUpdate(VideoFilterEdit.this, value1, value2);
                }
            }
        } else if (3 == infoType) {
            if (weakReference.get() != null) {
                MTMVVideoEditor.MTMVVideoEditorListener listener = weakReference.get();
                if (listener != null) {
                    listener.onProgressEnded(VideoFilterEdit.this);
                }
            }
        } else if (4 == infoType) {
            if (weakReference.get() != null) {
                MTMVVideoEditor.MTMVVideoEditorListener listener = weakReference.get();
                if (listener != null) {
                    listener.onProgressCanceled(VideoFilterEdit.this);
                }
            }
        } else if (5 == infoType) {
            if (weakReference.get() != null) {
                MTMVVideoEditor.MTMVVideoEditorListener listener = weakReference.get();
                if (listener != null) {
                    listener.onProgressFailed(VideoFilterEdit.this, value1, value2);
                }
            }
        }
    }


    /**
     * Video import size mode also limit export mode.
     */
    public enum MTVideoImportSizeMode {
        MT_IMPORT_MAX_SIZE,
        MT_IMPORT_MIN_SIZE,
        MT_IMPORT_MIN_SIZE_MULTIPLE_16,
        MT_IMPORT_FREE
    }

    public enum MeiPaiWaterMarkType {
        WATERMARK_NONE,
        WATERMARK_TOP_LEFT,
        WATERMARK_TOP_RIGHT,
        WATERMARK_BOTTOM_LEFT,
        WATERMARK_BOTTOM_RIGHT
    }

    @Override
    protected String doGetCodecName(int type) {
        // Queried from the filter live rather than cached at open.
        return mediaFilter.getCodecName(type);
    }

    @Override
    protected boolean doOpen(String fileName) {

        // Opening again without closing first closes the previous file, so the filter never holds
        // two sources.
        if (isOpened) {
            mediaFilter.close();
            isOpened = false;
        }

        Logger.info("[VideoFilterEdit]init");

        // The native callback handle for this object is obtained before init and is handed to
        // open, which gives the filter its route back to this instance.
        long callbackHandle = MediaFilter.getCallbackHandle(this);

        mediaFilter.init();

        File mFile = new File(fileName);
        // In every path that reaches this point isOpened is already false, so a missing file
        // returns false without calling open.
        if (!mFile.exists()) {
            return isOpened;
        }
        try {
            // Any Throwable from open or from the property reads, native link errors included, is
            // printed and turned into a false return.
            isOpened = mediaFilter.open(fileName, callbackHandle);
            if (isOpened) {
                mVideoWidth = mediaFilter.getVideoWidth();
                mVideoHeight = mediaFilter.getVideoHeight();
                mShowWidth = mediaFilter.getShowWidth();
                mShowHeight = mediaFilter.getShowHeight();

                mRotation = mediaFilter.getVideoRotation();
                mExif = mediaFilter.getVideoExif();

                mVideoBitrate = mediaFilter.getVideoBitrate();
                mAudioBitrate = mediaFilter.getAudioBitrate();
                mVideoStreamDuration = mediaFilter.getVideoStreamDuration();
                mAudioStreamDuration = mediaFilter.getAudioStreamDuration();


                //video file properties
                Logger.info("[VideoFilterEdit]mVideoWidth " + mVideoWidth + " " + "mVideoHeight " + mVideoHeight
                        + "mRotation" + mRotation + "mVideoBitrate" + mVideoBitrate + "mAudioBitrate" + mAudioBitrate
                        + "mediaduration " + mediaFilter.getVideoDuration());

                return true;
            }

            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void doClose() {
        // Closing when nothing is open only logs an error; the filter is not touched.
        if (!isOpened) {
            Logger.error("[VideoFilterEdit]Cut video err, open file first!");
            return;
        }
        mediaFilter.close();
        Logger.debug("[VideoFilterEdit]video close");
        isOpened = false;
    }

    @Override
    protected long _getVideoBitrate() {
        // Cached at open; closing does not clear it.
        return mVideoBitrate;
    }

    @Override
    protected long _getAudioBitrate() {
        return mAudioBitrate;
    }

    @Override
    protected int doGetVideoWidth() {
        return mVideoWidth;
    }

    @Override
    protected int doGetVideoHeight() {
        return mVideoHeight;
    }

    @Override
    protected int doGetShowWidth() {
        return mShowWidth;
    }

    @Override
    protected int doGetShowHeight() {
        return mShowHeight;
    }

    @Override
    protected int doGetVideoRotation() {
        return mRotation;
    }

    @Override
    protected int doGetVideoExif() {
        return mExif;
    }

    @Override
    protected int doGetStreamNum() {
        // Unlike the neighbouring getters, this asks the filter each time.
        return mediaFilter.getStreamNum();
    }

    @Override
    protected long doGetVideoStreamDuration() {
        return mVideoStreamDuration;
    }

    @Override
    protected long doGetAudioStreamDuration() {
        return mAudioStreamDuration;
    }

    @Override
    public int cutVideo(final String srcFileNmae, final String outFileName, float beginS, float endS) {

        // A convenience path that opens the source itself, builds a param and returns 0 on success
        // or -1 when the open or the cut fails.
        Log.d(TAG, "Deprecated cutVideo start");
        boolean res = open(srcFileNmae);
        if (false == res) {
            Log.e(TAG, "cutVideo open file failed " + srcFileNmae);
            return -1;
        }

        int ret = -1;
        MTMVMediaParam param = new MTMVMediaParam();
        param.setCutMode(1);
        // The region starts at the origin and spans the display width and height just read from
        // the opened file, with beginS and endS passed through.
        param.setCutRegion(0, 0, getShowWidth(), getShowHeight(), beginS, endS);
        param.setOutput(outFileName, getShowWidth(), getShowHeight());

        // The boolean result of the param overload is mapped to 0 for true and -1 for false.
        res = cutVideo(param);
        if (true == res) {
            ret = 0;
        }

        return ret;
    }

    @Override
    protected boolean doCutVideo(MTMVMediaParam param) throws Exception {

        boolean res = false;
        // Requires a prior successful open; otherwise it returns false without touching the
        // filter.
        if (!isOpened) {
            Logger.error("[VideoFilterEdit]Cut video err, open file first!");
            return res;
        }

        String curOutName = param.outputPath;
        Logger.info("[VideoFilterEdit]Set out file name: " + curOutName);
        long inJump = param.seekTime;

        // The seek time is applied before the output file and before outParameterAssm, so it is
        // set even when the output file is then rejected.
        mediaFilter.setSeekTime(inJump);

        // A negative result aborts before any param settings reach the filter.
        if (mediaFilter.setOutputFile(curOutName) < 0) {
            Logger.error("[VideoFilterEdit]Open out file err!");
            return false;
        }

        outParameterAssm(param);

        // Only a return of exactly 0 from process counts as success.
        int cutRes = mediaFilter.process();
        res = (cutRes == 0);
        return res;
    }

    @Override
    public int convertAudio(String srcFileNmae, String outFileName, int isVideoType, int audioOnly, int srcSampleRate, float isWaterMark) {

        // -99 is returned when there is no filter; otherwise the native result comes back
        // unchanged.
        int audioExportRet = -99;
        if (mediaFilter != null) {
            audioExportRet = mediaFilter.convertAudio(srcFileNmae, outFileName, isVideoType, audioOnly, srcSampleRate, isWaterMark);
        }
        return audioExportRet;
    }

    @Override
    protected boolean doIsAborted() {
        return mediaFilter.isAborted();
    }

    @Override
    public void initResample(int outChannels, int outSampleRate,
                             int outForamt, int inChannels, int inSampleRate, int inFormat) {

        if (mediaFilter != null) {
            // Channel, sample-rate and format values for output and input are passed through in
            // that order.
            mediaFilter.initResample(outChannels, outSampleRate, outForamt,
                    inChannels, inSampleRate, inFormat);
            return;
        }
    }

    @Override
    public int getNextResampleOutBufferSizeWithNextInputSize(int nextInputSize) {
        // -1 when there is no filter, or else the size the filter reports for the next input of
        // nextInputSize bytes.
        int nextOutSize = -1;
        if (mediaFilter != null) {
            nextOutSize = mediaFilter.getNextResampleOutBufferSizeWithNextInputSize(nextInputSize);
        }
        return nextOutSize;
    }

    @Override
    public int getNextResampleOutBufferSizeWithNextInputSamples(int nextInputSamples) {
        // Same as the byte-size variant, except the input is counted in samples.
        int nextOutSize = -1;
        if (mediaFilter != null) {
            nextOutSize = mediaFilter.getNextResampleOutBufferSizeWithNextInputSamples(nextInputSamples);
        }
        return nextOutSize;
    }

    @Override
    public int resample(byte[] input, int inputLen, byte[] output, int[] outLenArray) {
        int resampleRet = -1;
        if (mediaFilter != null) {
            // The caller supplies the output buffer and reads the written length from
            // outLenArray[0].
            resampleRet = mediaFilter.resample(input, inputLen, output, outLenArray);
        }

        return resampleRet;
    }

    @Override
    public byte[] resample(byte[] buffer, int size, int[] outLenArray) {
        if (mediaFilter == null) {
            return null;
        }

        byte[] outBytes = null;
        // The output buffer is sized from the filter's estimate for this input; a non-positive
        // estimate returns null before any resampling.
        int needSize = mediaFilter.getNextResampleOutBufferSizeWithNextInputSize(size);
        if (needSize <= 0) {
            Logger.error("[VideoFilterEdit]getNextResampleOutBufferSizeWithNextInputSize failed");
            return null;
        }

        outBytes = new byte[needSize];
        int resampleRet = mediaFilter.resample(buffer, size, outBytes, outLenArray);
        // The result is accepted only if the filter wrote between 1 and needSize bytes; e.g.
        // needSize 4096 and a written length of 3840 returns a 4096-byte array whose first 3840
        // bytes are the output, so callers must read outLenArray[0].
        if (resampleRet < 0 || outLenArray[0] <= 0 || outLenArray[0] > needSize) {
            Logger.error("[VideoFilterEdit]resample failed");
            return null;
        }

        return outBytes;
    }

    @Override
    public int stripVideo(String inFile, String outFile, float beginS, float endS) {

        // A fresh callback handle for this object is passed along with each strip job.
        return mediaFilter.stripVideo(inFile, outFile, beginS, endS, MediaFilter.getCallbackHandle(this));
    }

    @Override
    public int muxPictureAudio(String pictureFile, String audioFile,
                               String outFile, float beginS, float endS) {
        // write out temp file
        if (mCacheDir == null || !mCacheDir.isDirectory()) {
            // Fails fast when there is no usable cache directory, because both intermediate files
            // are staged there.
            throw new IllegalStateException("muxPictureAudio try to use cache dir but it can use for now.");
        }
        // The folder name comes from the current time in milliseconds, and any existing folder
        // with that name is cleared before use.
        File tempFileDir = new File(mCacheDir, "mmts" + System.currentTimeMillis());

        removeFile(tempFileDir);

        boolean isMkdirs = true;
        if (!tempFileDir.exists()) {
            isMkdirs = tempFileDir.mkdirs();
        }

        // When the folder cannot be created, nothing is generated and the method returns -1.
        if (!isMkdirs) {
            Logger.error("[VideoFilterEdit]make temp file dir failed");
            return -1;
        }

        String tempPictureFile = tempFileDir.getAbsolutePath() + File.separator + "picVideo.mp4";
        // The still picture is turned into a video lasting endS minus beginS; e.g. beginS 2.0 and
        // endS 7.5 give 5.5 seconds.
        float duringS = endS - beginS;

        int pictureRet = pictureVideo(pictureFile, tempPictureFile, duringS);
        if (pictureRet < 0) {
            Logger.error("[VideoFilterEdit]pictureVideo failed:" + pictureRet);
            removeFile(tempFileDir);
            return pictureRet;
        }

        String tempAudioFile = audioFile;
        // The audio is stripped to a temporary AAC file unless beginS is not positive and endS is
        // negative; e.g. beginS 0 and endS -1 use audioFile directly.
        if (beginS > 0 || endS >= 0) {
            tempAudioFile = tempFileDir.getAbsolutePath() + File.separator + "picAudio.aac";
            pictureRet = stripVideo(audioFile, tempAudioFile, beginS, endS);
            if (pictureRet < 0) {
                Logger.error("[VideoFilterEdit]stripVideo failed:" + pictureRet);
                removeFile(tempFileDir);
                return pictureRet;
            }
        }

        // The audio is registered without looping and with 1.0f as the sampleRate argument before
        // the combine step runs.
        addCombineAudioSrcFile(tempAudioFile, false, 1.0f);
        boolean combineRet = combineMedia(tempPictureFile, outFile);

        // The temporary folder is removed whatever the combine result, so the intermediate files
        // exist only during this call.
        removeFile(tempFileDir);

        return combineRet ? 0 : -1;
    }

    /**
     * Remove source file.
     * If source file is directory remove recursive.
     *
     * @param srcFile remove file, if it is directory remove recursive
     */
    private void removeFile(File srcFile) {

        // Removes depth first and ignores every delete result, so a partly failed removal is not
        // reported.
        if (!srcFile.exists()) {
            return;
        }

        if (srcFile.isFile()) {
            srcFile.delete();
            return;
        }

        if (!srcFile.isDirectory()) {
            return;
        }

        File[] sonFiles = srcFile.listFiles();
        // A null listing, which File.listFiles returns on an I/O error, is treated like an empty
        // directory and a direct delete is tried.
        if (sonFiles == null || sonFiles.length == 0) {
            srcFile.delete();
            return;
        }

        // Children go first, because File.delete cannot remove a directory that still has entries.
        for (File sonFile : sonFiles) {
            removeFile(sonFile);
        }
        srcFile.delete();
    }


    @Override
    public int scale(float sx) {
        // Sizes are truncated toward zero; e.g. scale 0.5 on 1080x721 gives 540x360, and the
        // filter's return code is passed back.
        int outW = ((int) (mediaFilter.getShowWidth() * sx));
        int outH = ((int) (mediaFilter.getShowHeight() * sx));
        return mediaFilter.setOutputSize(outW, outH);
    }

    @Override
    public int cut(float beginS, float endS) {
        return mediaFilter.cut(beginS, endS);
    }

    @Override
    protected int addConcatVideo(String filePath) {

        // A null path returns -1; otherwise 0 is returned without checking anything from the
        // filter.
        if (filePath == null) {
            Logger.error("[VideoFilterEdit]file name  null");
            return -1;
        }
        mediaFilter.addConcatVideo(filePath);
        return 0;
    }

    @Override
    protected int doconcatVideo(MTMVMediaParam param) {

        // Paths are queued in list order, and null entries are skipped.
        for (String filePath : param.concatFiles) {
            if (filePath != null) {
                Logger.error("[VideoFilterEdit]concatFile " + filePath);
                mediaFilter.addConcatVideo(filePath);
            }
        }

        // The output path comes from param, and nothing else in param is applied.
        return mediaFilter.concatVideo(param.outputPath, MediaFilter.getCallbackHandle(this));
    }

    @Override
    protected float[] doGetConcatSegmentDuration() {
        return mediaFilter.getConcatSegmentDuration();
    }

    @Override
    protected float doGetAverFramerate() {
        return mediaFilter.getAverFramerate();
    }

    @Override
    public int pictureVideo(String pictureFile, String outFile, float duringS) {

        int res = -99;
        if (mediaFilter != null) {
            // -99 when there is no filter, otherwise the native result.
            res = mediaFilter.pictureVideo(pictureFile, outFile, duringS);
        }
        return res;
    }

    @Override
    protected void addCombineAudioSrcFile(final String audioFile,
                                          final boolean isLoop, final float sampleRate) {
        // A null audio path is logged and ignored, so the later combine runs without that source.
        if (audioFile == null) {
            Logger.error("[VideoFilterEdit]audio source file name is null");
            return;
        }
        mediaFilter.addCombineAudioSrcFile(audioFile, isLoop, sampleRate);
    }

    @Override
    protected int doCombineMedia(String videoFile, String outFile) {

        long callbackHandle = MediaFilter.getCallbackHandle(this);

        // write out temp file
        if (mCacheDir == null || !mCacheDir.isDirectory()) {
            // Same cache-directory precondition as muxPictureAudio, checked after the callback
            // handle is taken.
            throw new IllegalStateException("doCombineMedia try to use cache dir but it can use for now.");
        }
        File tempFileDir = new File(mCacheDir, "mmts" + System.currentTimeMillis());

        removeFile(tempFileDir);

        boolean isMkdirs = true;
        if (!tempFileDir.exists()) {
            isMkdirs = tempFileDir.mkdirs();
        }

        if (!isMkdirs) {
            Logger.error("[VideoFilterEdit]make temp file dir failed");
            return -1;
        }

        // The path ends with a separator and is handed to the filter as its working folder for the
        // combine.
        String tempDirPath = tempFileDir.getAbsolutePath() + File.separator;

        int combineRet = mediaFilter.combineMedia(videoFile, outFile, tempDirPath, callbackHandle);

        // Removed even when combining failed; the native return code is passed back as is.
        removeFile(tempFileDir);

        return combineRet;
    }

    /**
     * Get bitmap for input frame time.
     *
     * @param frameTime frame time.
     * @return bitmap for input time, or null on failure.
     */
    @Override
    public Bitmap getFrame(final float frameTime) {
        // The filter writes the width into width_height[0] and the height into length[0]; a
        // negative size result returns null.
        int[] width_height = new int[1];
        int[] length = new int[1];

        int size = mediaFilter.getVideoRGBAFrameSize(width_height, length);
        if (size < 0) {
            return null;
        }
        int w = width_height[0];
        int h = length[0];

        // Recomputed at four bytes per pixel to match ARGB_8888; e.g. 720x1280 gives 3,686,400
        // bytes.
        size = w * h * 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);

        Logger.debug("[VideoFilterEdit]w " + w + "h " + h + " size " + size);
        // frameTime is passed as given; a negative result returns null before any bitmap is
        // allocated.
        int ret = mediaFilter.getFrame(frameTime, buffer);
        if (ret < 0) {
            Logger.error("[VideoFilterEdit]getFrame failed");
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A direct buffer is used so the native side can fill it, and its contents are then copied
        // into a new bitmap of the same size.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * @param videoFrameSeek frame time
     * @param videoWidth     if <=0 the frame size reported by the decoder is used,
     *                       else will scale to videoWidth;
     * @param videoHeight    if <=0 the frame size reported by the decoder is used,
     *                       else will scale to videoHeight;
     * @return bitmap of the frame, or null on failure
     */
    @Override
    protected Bitmap doGetVideoFrame(float videoFrameSeek,
                                     int videoWidth, int videoHeight) {
        int[] width_height = new int[1];
        int[] length = new int[1];

        int w = 0;
        int h = 0;
        int size = 0;
        // When both requested dimensions are positive they set the buffer size at four bytes per
        // pixel, e.g. 320x240 gives 307,200 bytes; otherwise the decoder's own size and dimensions
        // are used.
        if (videoWidth > 0 && videoHeight > 0) {
            w = videoWidth;
            h = videoHeight;
            size = w * h * 4;
        } else {
            size = mediaFilter.getVideoRGBAFrameSize(width_height, length);
            // Zero is rejected here as well as negative values, unlike in getFrame.
            if (size <= 0) {
                Logger.error("[VideoFilterEdit]size is <= 0");
                return null;
            }
            w = width_height[0];
            h = length[0];
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        Logger.debug("[VideoFilterEdit]w " + w + "h " + h + " size " + size);

        // The chosen width and height go to the filter, which fills the buffer at that size.
        int ret = mediaFilter.getVideoFrame(videoFrameSeek, buffer, w, h);
        if (ret < 0) {
            Logger.error("[VideoFilterEdit]Get frame data 2 Bimap null");
            return null;
        }

        Bitmap bitmap = null;

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        return bitmap;
    }

    @Override
    protected int doReverseVideo(MTMVMediaParam param) {
        // Applies only the param settings and runs process; neither the open state nor the output
        // path is checked or set here.
        outParameterAssm(param);
        int ret = mediaFilter.process();
        if (ret < 0) {
            Logger.error("[VideoFilterEdit]Reverse err!");
        }
        return ret;
    }

    @Override
    protected int doReverseVideo(String outFile, int mode) {
        if (!isOpened) {
            Logger.error("[VideoFilterEdit]video not opened");
            return -1;
        }
        // The mode goes straight into setProcessMode, and the result of process is returned.
        mediaFilter.setOutputFile(outFile);
        mediaFilter.setProcessMode(mode);
        return mediaFilter.process();
    }

    @Override
    protected double doGetVideoDuration() {
        return mediaFilter.getVideoDuration();
    }

    @Override
    protected int doGenerateThumb(String filename, String imageName,
                                  double[] times, int width) {

        // Thumbnail extraction takes its own file name and a fresh callback handle, so it does not
        // depend on the open state.
        return mediaFilter.generateThumb(filename, imageName, times, width, MediaFilter.getCallbackHandle(this));
    }

    @Override
    protected void doAbort() {
        // The check only logs, and abort is forwarded to the filter whether or not a file is open.
        if (!isOpened) {
            Logger.error("[VideoFilterEdit]video not opened, abort");
        }
        mediaFilter.abort();
    }

    @Override
    public void abortCombineMedia() {
        mediaFilter.abortCombineMedia();
    }


    /**
     * Does no cleanup; the filter is closed only by doClose or by the next doOpen.
     */
    @Override
    public void release() {

    }

    @Override
    public int setEncodeCodecId(int avID) {
        // This and the settings that follow are forwarded to the filter unchanged, and any return
        // code comes from the filter.
        return mediaFilter.setEncodeCodecId(avID);
    }

    @Override
    public int setEncodeProfile(int profile) {
        return mediaFilter.setEncodeProfile(profile);
    }

    @Override
    public void setEnableHardwareDecoder(boolean enable) {
        mediaFilter.setEnableHardwareDecoder(enable);
    }

    @Override
    public void setEnableHardwareEncoder(boolean enable) {
        mediaFilter.setEnableHardwareEncoder(enable);
    }

    @Override
    public void setEnableStatistics(boolean enable) {
        mediaFilter.setEnableStatistics(enable);
    }

    @Override
    public void setNeedFillAudioTrack(boolean isNeed) {
        mediaFilter.setNeedFillAudioTrack(isNeed);
    }

    @Override
    public void setEnableFastStart(boolean enable) {
        mediaFilter.setEnableFastStart(enable);
    }

    @Override
    public String getStatisticsJson() {
        return mediaFilter.getStatisticsJson();
    }

    public void addWatermark(Bitmap bmp, float dstx, float dsty,
                             float destWidth, float destHeight, double start_time, double duration) {
        // A null bitmap is logged and skipped, while a missing cache directory throws, because the
        // bitmap must become a file for the filter.
        if (bmp == null) {
            Logger.error("[VideoFilterEdit]WatermarkFile bitmap is null");
            return;
        }
        if (mCacheDir == null || !mCacheDir.isDirectory()) {
            throw new IllegalStateException("Water mark try to use cache dir but it can use for now.");
        }

        //save bmp to a cache file
        String waterMarkName = "watermark_" + String.valueOf(mWatermarkNum) + ".png";
        // The counter belongs to each instance and grows even when the write fails; e.g. the first
        // call writes watermark_0.png and the second watermark_1.png, so files from one instance
        // never share a name.
        mWatermarkNum++;

        File waterMarkFile = new File(mCacheDir, waterMarkName);
        // Built with a forward slash, so it names the same file as waterMarkFile.
        String path = mCacheDir + "/" + waterMarkName;

        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
            boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // A false result from compress is turned into an exception, so both failure kinds take
            // the same log-and-return path and nothing is registered.
            if (!written) {
                throw new Exception("compress failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("[VideoFilterEdit]write WatermarkFile failed " + path);
            return;
        }

        Logger.info("[VideoFilterEdit]WatermarkFile  " +
                path + " x:" + dstx + "y:" + dsty + "w:" + destWidth + "h:" + destHeight + "start:" + start_time + "duration " + duration);
        if (waterMarkFile.exists()) {
            // Position and size are truncated to int and the times narrowed to float; the
            // watermark is registered only if the PNG exists.
            mediaFilter.addWatermark(path, (int) dstx, (int) dsty, (int) destWidth, (int) destHeight, (float) start_time, (float) duration);
        }
    }

    @Override
    public int seekGetFrame(float videoFrameSeek) {
        // The float argument is multiplied by 1000 before it is passed; e.g. 1.5 becomes 1500.0.
        return mediaFilter.seekGetFrame(videoFrameSeek * 1000);
    }

    /**
     * Never reset, so names keep growing for as long as the instance lives.
     */
    private int mWatermarkNum = 0;

    @Override
    public void pause() {
        mediaFilter.pause();
    }

    @Override
    public void resume() {
        mediaFilter.resume();
    }

    @Override
    protected int doremuxStripMedia(String curFile, String outFile, int isSplit) {
        return mediaFilter.remuxStripMedia(curFile, outFile, isSplit, MediaFilter.getCallbackHandle(this));
    }

    @Override
    public int startGetFrame(int width, int height) {
        // Width and height are passed through and the filter's return code is returned.
        return mediaFilter.startGetFrame(width, height);
    }

    @Override
    public int getFrameAmount() {
        // Returns -1 and logs when no file is open; otherwise it asks the filter.
        int frameCount = -1;
        if (isOpened) {
            frameCount = mediaFilter.getFrameAmount();
        } else {
            Logger.errorWithTag(TAG, "video not opened(getFrameAmount)");
        }
        return frameCount;
    }

    @Override
    public int getVideoFormat() {
        // Returns -1 when no file is open, using the same guard as getFrameAmount.
        int videoformat = -1;
        if (isOpened) {
            videoformat = mediaFilter.getVideoFormat();
        } else {
            Logger.errorWithTag(TAG, "video not opened(getFrameAmount)");
        }
        return videoformat;
    }

    @Override
    public int stopGetFrame() {
        return mediaFilter.stopGetFrame();

    }

    @Override
    public int getVideoRGBAFrameSize() {
        // The arrays receive the width and height but are discarded; only the size result is
        // returned.
        int[] width_height = new int[1];
        int[] length = new int[1];
        return mediaFilter.getVideoRGBAFrameSize(width_height, length);
    }

    @Override
    public int externalFrameProcess(String externalDetailJson) {
        // The JSON string is passed to the filter unchanged.
        return mediaFilter.externalFrameProcess(externalDetailJson);
    }

    @Override
    public int setFrameExternalProcessCallback(MediaFilter.FrameExternalProcessCallback callback) {
        // The callback object is passed to the filter as given.
        return mediaFilter.setFrameExternalProcessCallback(callback);
    }

    @Override
    public int setExternalFrameProcessFPS(int fps) {
        // The fps value goes to the filter unchanged.
        return mediaFilter.setExternalFrameProcessFPS(fps);
    }
}
