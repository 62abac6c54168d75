package com.renvozo.library.vchatbeauty.camera.simplecamera

/**
 * Both onVideoProgress and onVideoSaved receive startTime, so listeners can tie a saved file to
 * its progress reports.
 */
interface ISimpleVideoCallback {

    /**
     * 开始录制回调
     */
    fun onVideoStart() {}

    /**
     * 录制进行中进度回调
     * @param videoPath 视频路径
     */
    fun onVideoProgress(startTime: Long, videoPath: String) {}

    /**
     * 停止录制回调
     */
    fun onVideoPause() {}

    /**
     * 录制结果回调
     * @param videoPath 视频路径
     * @param videoWidth 录制视频宽度
     * @param videoHeight 录制视频高度
     */
    fun onVideoSaved(videoPath: String, videoWidth: Int, videoHeight: Int, startTime: Long) {}

    /** The recording failed. */
    fun onVideoRecordFail()

    /** The recording has run progress ms, shown as progressText. */
    fun onVideoRecordProgress(progress: Long, progressText: String)

    /** The recording stopped before its shortest length. */
    fun onVideoRecordTooShort()

    /** The recording was saved at path. */
    fun onVideoRecordSuccess(path: String, width: Int, height: Int, duration: Long)
}
