package com.danikula.videocache

/** The response is not a video (its content type). */
class ContentTypeException(message: String, val contentType: String?) : ProxyCacheException(message)

/** The dispatch gave no URL; its cached answer is to be cleared. */
class DispatchClearException(message: String) : DispatchFailedException(message)

/** Reading failed in a way another dispatch (another URL) may fix. */
class DispatchRetryException @JvmOverloads constructor(message: String, cause: Throwable? = null) : ProxyCacheException(message, cause)

/** The origin answered 403 for url. */
class HttpForbiddenException(message: String, val url: String) : ProxyCacheException(message)

/** The connection's socket was closed under the read. */
class SocketClosedException(message: String, cause: Throwable?) : ProxyCacheException(message, cause)
