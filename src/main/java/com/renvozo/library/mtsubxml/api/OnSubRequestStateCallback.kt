package com.renvozo.library.mtsubxml.api

/**
 * Every hook has a default, so dialogs stay closable unless overridden.
 */
interface OnSubRequestStateCallback {

    /**
     * 请求开始
     */
    fun onStart() = onSubRequestStart()

    /**
     * 加载中
     */
    fun onLoading() {}

    /**
     * 请求结束
     */
    fun onFinish() = onSubRequestComplete()

    /**
     * 设置弹框是否能被关闭，默认 true
     */
    fun isCancelable() = true

    /**
     * 设置点击空白处是否能关闭，默认 true
     */
    fun isDismissible() = true

    // Start and end under the windows' other names.
    fun onSubRequestStart() {}

    fun onSubRequestComplete() {}
}
