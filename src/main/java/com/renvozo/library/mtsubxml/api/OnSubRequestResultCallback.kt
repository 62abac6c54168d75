package com.renvozo.library.mtsubxml.api

import com.renvozo.library.mtsub.bean.ErrorData

/**
 * @desc 接口请求结果回调
 */
interface OnSubRequestResultCallback<T> {

    /**
     * 成功回调
     */
    fun onSuccess(data: T) {}

    /**
     * 失败回调
     */
    fun onError(error: ErrorData) = onSubRequestFailed(error)

    /**
     * 是否默认展示失败 Toast，默认 true
     */
    fun shouldShowErrorToast() = true

    /**
     * 是否默认展示网络请求 Loading，默认 true
     */
    fun shouldShowLoading() = true

    /** A failure under the windows' other name. */
    fun onSubRequestFailed(error: ErrorData) {}
}
