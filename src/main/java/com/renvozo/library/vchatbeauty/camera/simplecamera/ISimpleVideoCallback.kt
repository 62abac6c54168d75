package com.renvozo.library.vchatbeauty.camera.simplecamera

interface ISimpleVideoCallback {

    /**
     * 开始录制回调
     */
    fun onVideoStart() {}

    /**
     * 录制进行中进度回调
     * @param progressText 进度文字
     */
    fun onVideoRecordProgress(progress: Long, progressText: String)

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
    fun onVideoRecordSuccess(videoPath: String, videoWidth: Int, videoHeight: Int, duration: Long)

    /** The recording failed. */
    fun onVideoRecordFail()

    /** The recording stopped before its shortest length. */
    fun onVideoRecordTooShort()
}
