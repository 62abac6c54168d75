/*
 * Reuses the confirm dialog layout to say a permission was refused. The permission string is put
 * into the description. Confirm opens the app's details page in the system settings, and cancel
 * closes the dialog. Both buttons dismiss it.
 */
package com.renvozo.webview.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.webview.R

/**
 * Tells that a permission was refused and offers the app's settings page to grant it.
 */
class PermissionDeniedFragment @JvmOverloads constructor(private val permission: String = "") : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.webview_confirm_dialog, container, false)
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.web_view_permission_denied_title)
        // The permission fills the format string's placeholder. A system-recreated instance has
        // the empty default here.
        view.findViewById<TextView>(R.id.tv_content).text = getString(R.string.web_view_permission_denied_desc, permission)
        view.findViewById<TextView>(R.id.tv_confirm).apply {
            setText(R.string.web_view_go_to_settings)
            setOnClickListener {
                // A package-scheme uri naming this app's own package selects its details page.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", it.context.packageName, null))
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    // no settings app: nothing more to offer
                }
                // The dialog is dismissed whether or not the settings page could be opened.
                dismissAllowingStateLoss()
            }
        }
        // The safe call leaves the cancel button untouched if the layout has no tv_cancel.
        view.findViewById<TextView>(R.id.tv_cancel)?.apply {
            setText(R.string.web_view_cancel)
            setOnClickListener { dismissAllowingStateLoss() }
        }
        return view
    }
}
