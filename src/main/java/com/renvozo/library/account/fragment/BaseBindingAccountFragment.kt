package com.renvozo.library.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * An account fragment whose view is a data-binding layout.
 */
abstract class BaseBindingAccountFragment<D : ViewDataBinding> : AccountSdkBaseFragment() {
    protected lateinit var dataBinding: D

    /** The same binding as dataBinding. */
    protected val binding: D
        get() = dataBinding

    protected abstract val layoutId: Int

    /** The phone input of the page, if it has one. */
    protected open val phoneEditText: EditText? = null

    /** Whether the page takes input; kept by the host across pause and resume. */
    protected var enabled: Boolean
        @JvmName("getPageEnabled") get() = isEnabled
        @JvmName("setPageEnabled") set(value) {
            isEnabled = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        dataBinding.lifecycleOwner = viewLifecycleOwner
        return dataBinding.root
    }
}
