/*
 * An exception that carries a numeric code alongside its message.
 */
package com.renvozo.webview.protocol.exception

class ProtocolException(val code: Int, message: String): Exception(message)
