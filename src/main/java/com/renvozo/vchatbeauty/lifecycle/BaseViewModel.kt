package com.renvozo.vchatbeauty.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

/**
 * Base of the app's view models. A view model may be bound to the screen that hosts it (held
 * weakly and dropped when that screen is destroyed), so that it reaches the host's callbacks.
 */
abstract class BaseViewModel : ViewModel() {

    private val hostHolder = HostHolder()

    /** The binder a screen binds itself with. */
    fun getActivityBinder(): HostHolder = hostHolder

    /** The holder of the bound host. */
    fun getHostHolder(): HostHolder = hostHolder

    class HostHolder {
        private var hostRef: WeakReference<Any>? = null

        /** Binds host until owner is destroyed. */
        fun bind(host: Any, owner: LifecycleOwner) {
            hostRef = WeakReference(host)
            owner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event != Lifecycle.Event.ON_DESTROY) {
                        return
                    }
                    if (hostRef?.get() === host) {
                        hostRef = null
                    }
                    source.lifecycle.removeObserver(this)
                }
            })
        }

        fun getHost(): Any? = hostRef?.get()
    }
}
