package com.renvozo.library.analytics.abtesting

/**
 * The A/B SDK's name for the request callback; the same as AbTestingCallback.
 */
interface RequestCallback : AbTestingCallback
