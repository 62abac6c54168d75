package com.renvozo.library.mtsubxml.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The base of the windows that load what they show before showing it: a window with nothing to
 * load closes at once (shouldSkipDialog); the first time it is shown it loads again
 * (reloadOnFirstShow); its cleanup (onDismissCleanup) is the subclass's.
 */
abstract class StandardHandleSubDialogFragment : BaseVipSubDialogFragment {

    constructor() : super()

    private var shownOnce = false

    open val shouldSkipDialog: Boolean
        get() = false

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createContentView(inflater, container, savedInstanceState)

    open fun reloadOnFirstShow() {}

    open fun onDismissCleanup() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldSkipDialog) dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        if (!shownOnce) {
            shownOnce = true
            reloadOnFirstShow()
        }
    }
}
