package com.renvozo.library.mtsub.core.net

import okhttp3.Response

/** A non-200 answer of the subscription server. */
class MTSubscriptionServerException(val code: Int, response: Response?) :
    Exception("subscription server answered HTTP $code for ${response?.request()?.url()}")
