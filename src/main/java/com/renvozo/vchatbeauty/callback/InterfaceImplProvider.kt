package com.renvozo.vchatbeauty.callback

/**
 * A screen that hands out the helper it keeps for an interface, so that code holding only the
 * screen reaches that helper.
 */
interface InterfaceImplProvider {

    /** The screen's implementation of clazz, or null when it keeps none. */
    fun <T> getInterfaceImpl(clazz: Class<T>?): T?

    companion object {
        /** owner's implementation of clazz, when owner is a provider. */
        fun <T> find(owner: Any?, clazz: Class<T>): T? = (owner as? InterfaceImplProvider)?.getInterfaceImpl(clazz)
    }
}
