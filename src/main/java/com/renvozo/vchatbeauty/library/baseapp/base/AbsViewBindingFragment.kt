package com.renvozo.vchatbeauty.library.baseapp.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * A fragment whose view is a view binding: the subclass makes the binding and fills it once the
 * view exists. The binding is null outside the view's life.
 */
abstract class AbsViewBindingFragment<VB : ViewBinding> : BaseFragment() {

    protected var binding: VB? = null
        private set

    abstract fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): VB

    abstract fun onViewBindingCreated(binding: VB, view: View, savedInstanceState: Bundle?)

    fun realGetBinding(): VB? = binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val created = createViewBinding(inflater, container, false)
        binding = created
        return created.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let { onViewBindingCreated(it, view, savedInstanceState) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
