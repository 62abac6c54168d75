package com.renvozo.vchatbeauty.event

/**
 * EventBus event: the shop (material) data has changed; observers reload what they hold.
 */
class ShopDataEvent
