package com.renvozo.library.mtsub.flow

/** One step of a pay flow: it works on the request and then proceeds, succeeds or fails it. */
interface FlowHandler<T> {
    fun process(request: T)
}
