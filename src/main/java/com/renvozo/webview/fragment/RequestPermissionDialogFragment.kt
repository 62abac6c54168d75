/*
 * Shows an explanation dialog while the system's permission prompt is up. onCreate asks for every
 * bean's permission under one request code. onRequestPermissionsResult hands the callback this
 * fragment's own bean list with the grant results, then dismisses. Only the first bean's title and
 * text are displayed.
 */
package com.renvozo.webview.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.webview.R

/**
 * Shows why the permissions are needed while the system asks for them; the callback gets the
 * results, then the dialog closes.
 */
class RequestPermissionDialogFragment @JvmOverloads constructor(
    private val permissions: List<WebViewPermissionBean> = emptyList(),
    private val callback: RequestPermissionCallback? = null
) : DialogFragment() {

    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun interface RequestPermissionCallback {
        fun onAgree(permissions: List<WebViewPermissionBean>, grantResults: IntArray)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.webview_permission_dialog, container, false)
        // Only the first bean is displayed. An empty list leaves both texts blank.
        val first = permissions.firstOrNull()
        view.findViewById<TextView>(R.id.tv_title).text = first?.title ?: ""
        view.findViewById<TextView>(R.id.tv_content).text = first?.desc ?: ""
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (permissions.isEmpty()) {
            // recreated by the system without its request: nothing to ask
            dismissAllowingStateLoss()
            return
        }
        // A restored instance does not ask again, so the system prompt is not raised twice.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            requestPermissions(permissions.map { it.permission }.toTypedArray(), REQUEST_CODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            callback?.onAgree(this.permissions, grantResults)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x5701
    }
}
