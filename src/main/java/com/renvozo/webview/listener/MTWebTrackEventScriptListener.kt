/*
 * Declares a tracking hook whose default trackEvent throws a ProtocolException with code 403 for
 * any event.
 */
package com.renvozo.webview.listener

import com.renvozo.webview.protocol.exception.ProtocolException

interface MTWebTrackEventScriptListener {

    fun trackEvent(
        id1: Int, id2: Int, eventId: String, eventMap: Map<String, String>?
    ) {
        throw ProtocolException(403, "not support")
    }
}
