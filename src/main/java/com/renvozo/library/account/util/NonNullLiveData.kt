package com.renvozo.library.account.util

import androidx.lifecycle.MutableLiveData

/**
 * Live data that always holds a value (the initial one until set).
 */
class NonNullLiveData<T : Any>(initial: T) : MutableLiveData<T>(initial) {
    override fun getValue(): T = super.getValue()!!
}
