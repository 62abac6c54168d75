package com.renvozo.library.mtsubxml.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.renvozo.library.mtsubxml.R

/**
 * The base of the VIP half windows: a dialog fragment in the theme its arguments carry
 * ("key_theme"), docked to the bottom at full width; the subclass makes the content view.
 */
abstract class BaseVipSubDialogFragment : DialogFragment() {

    abstract fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = arguments?.getInt(KEY_THEME, R.style.mtsub_default_theme) ?: R.style.mtsub_default_theme
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateContentView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        const val KEY_THEME = "key_theme"
    }
}
