package com.renvozo.vchatbeauty.callback

/**
 * The subscription module's UI hooks for a screen that shows no subscription UI of its own.
 */
interface SubscribeUIEmptyCallback
