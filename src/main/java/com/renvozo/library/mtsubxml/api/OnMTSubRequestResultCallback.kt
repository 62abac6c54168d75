package com.renvozo.library.mtsubxml.api

/**
 * @desc 平台接口请求结果回调
 */
interface OnMTSubRequestResultCallback<T> : OnSubRequestResultCallback<T>, OnSubRequestStateCallback
