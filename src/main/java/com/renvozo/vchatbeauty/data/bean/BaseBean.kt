package com.renvozo.vchatbeauty.data.bean

import java.io.Serializable

/**
 * Base of the app's data beans: they travel in intents and bundles as Serializable.
 */
open class BaseBean : Serializable
