package com.renvozo.library.account.open.livedata

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean

/**
 * The account events' live data (MTAccount hands out the one instance), and inside the SDK the
 * listeners of the login dialogs' buttons.
 */
class InternalAccountEventLiveData : MutableLiveData<AccountLiveEvent>() {

    /** Sends at once on the main thread, else posts to it. */
    fun postEvent(event: AccountLiveEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            value = event
        } else {
            postValue(event)
        }
    }

    companion object {
        private val listeners = mutableListOf<AccountEventListener>()

        @JvmStatic
        fun addListener(listener: AccountEventListener) {
            synchronized(listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener)
                }
            }
        }

        @JvmStatic
        fun removeListener(listener: AccountEventListener) {
            synchronized(listeners) { listeners.remove(listener) }
        }

        @JvmStatic
        fun dispatchLoginSuccessEvent(
            eventCode: Int,
            loginMethod: String,
            platform: String,
            loginSuccessBean: AccountSdkLoginSuccessBean
        ) {
            val copy = synchronized(listeners) { listeners.toList() }
            copy.forEach { it.onLoginSuccessEvent(eventCode, loginMethod, platform, loginSuccessBean) }
        }
    }
}
