/*
 * Opens the album picker and hands its result back through a callback. With a FragmentActivity, a
 * viewless AlbumResultFragment is added at once and starts the picker for a result. When a result
 * with its request code arrives, the fragment removes itself and calls onResult. With any other
 * Activity the picker starts plainly and onResult is not called. The options go in the shared
 * OptionalArgs.instance, which is set before the picker starts.
 */
package com.renvozo.vchatbeauty.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.renvozo.vchatbeauty.data.bean.album.OptionalArgs
import com.renvozo.vchatbeauty.routingcenter.ModuleAlbumApi

/**
 * The album module's API: opens the picker for a result, which reaches onResult when it closes.
 */
class AlbumModuleApiImpl : ModuleAlbumApi {

    override fun goAlbumMainActivityForResult(
        activity: Activity,
        args: OptionalArgs,
        extras: Bundle?,
        onResult: (resultCode: Int, data: Intent?) -> Unit
    ) {
        OptionalArgs.instance = args
        val intent = Intent(activity, AlbumMainActivity::class.java)
        extras?.let { intent.putExtras(it) }
        if (activity is FragmentActivity) {
            AlbumResultFragment.start(activity, intent, onResult)
        } else {
            // No fragment hears this start, so onResult is never called on this path.
            activity.startActivity(intent)
        }
    }

    /** A fragment without a view that starts the picker and hears its result for the caller. */
    class AlbumResultFragment : Fragment() {
        private var onResult: ((Int, Intent?) -> Unit)? = null

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CODE) return
            val callback = onResult
            // Cleared before the call, so a second delivery finds null and does nothing.
            onResult = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // Data is passed only with RESULT_OK; a cancel gives null.
            callback?.invoke(resultCode, if (resultCode == Activity.RESULT_OK) data else null)
        }

        companion object {
            private const val REQUEST_CODE = 0xA1

            fun start(activity: FragmentActivity, intent: Intent, onResult: (Int, Intent?) -> Unit) {
                val fragment = AlbumResultFragment()
                fragment.onResult = onResult
                // Committed now so the fragment is attached before it starts the picker on the
                // next line.
                activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss()
                @Suppress("DEPRECATION")
                fragment.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }
}
