/*
 * Shows a bottom sheet with camera, album and cancel items. The camera label depends on type. All
 * three clicks go to one listener set by the host, which tells them apart by view id. With no
 * listener set, any click just closes the sheet. The window is stretched to full width at the
 * bottom in onStart.
 */
package com.renvozo.webview.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.webview.R

/**
 * The bottom sheet that asks camera or album. type 0 is for pictures, 1 for videos, 2 for both.
 */
class ChooserFragment @JvmOverloads constructor(private val type: Int = 0) : DialogFragment() {

    /**
     * This is not saved with the fragment. After the system recreates it, the field is null, so
     * clicks only dismiss.
     */
    private var onClickListener: ((View) -> Unit)? = null

    /**
     * Hears the clicks on the camera (tv_camera), album (tv_gallery) and cancel (tv_cancel) items.
     */
    fun setOnClickListener(listener: (View) -> Unit) {
        onClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.webview_chooser, container, false)
        // Picks the label by type: 1 shows the record text, 2 the shoot text, and 0 or any other
        // value the take-photo text.
        view.findViewById<TextView>(R.id.tv_camera).setText(
            when (type) {
                1 -> R.string.web_view_chooser_record
                2 -> R.string.web_view_chooser_shoot
                else -> R.string.web_view_chooser_take_photo
            }
        )
        val click = View.OnClickListener { v ->
            val listener = onClickListener
            // When a listener is set, the sheet stays open. Closing it is then the listener's job.
            if (listener != null) listener(v) else dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.tv_camera).setOnClickListener(click)
        view.findViewById<View>(R.id.tv_gallery).setOnClickListener(click)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(click)
        return view
    }

    override fun onStart() {
        super.onStart()
        // This is done in onStart because the dialog's window exists by then. dialog is null when
        // the fragment is embedded rather than shown as a dialog.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
