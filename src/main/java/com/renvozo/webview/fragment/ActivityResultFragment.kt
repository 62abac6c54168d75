/*
 * Launches one intent for a result from a view-less fragment attached to the activity. It passes
 * the result code and data to the callback and then removes itself. The callback is answered once:
 * with the real result, or with RESULT_CANCELED when the launch throws.
 */
package com.renvozo.webview.fragment

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A view-less fragment that starts an intent for its result and hands the result to the callback, then
 * removes itself.
 */
class ActivityResultFragment @JvmOverloads constructor(
    private val intent: Intent? = null,
    private val callback: ActivityResultCallback? = null
) : Fragment() {

    interface ActivityResultCallback {
        fun onActivityResult(resultCode: Int, intent: Intent?)
    }

    /**
     * Adding the fragment triggers onCreate, which starts the launch. commitAllowingStateLoss lets
     * this run even after the activity saved its state.
     */
    fun start(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // A system-recreated instance comes through the no-argument constructor, so both are null.
        // It then removes itself without answering anyone.
        if (intent == null || callback == null) {
            remove()
            return
        }
        // Only on first creation. A restored instance would otherwise start the same activity a
        // second time.
        if (savedInstanceState == null) {
            try {
                @Suppress("DEPRECATION")
                startActivityForResult(intent, REQUEST_CODE)
            } catch (e: Exception) {
                // The launch failed, for example because no app handles the intent. Reporting it
                // as canceled with no data still answers the callback.
                callback.onActivityResult(android.app.Activity.RESULT_CANCELED, null)
                remove()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Only this fragment's own request code is answered. Other results are left to super.
        if (requestCode == REQUEST_CODE) {
            callback?.onActivityResult(resultCode, data)
            remove()
        }
    }

    /**
     * Allowing state loss lets the removal go through when the result arrives while the activity
     * is stopped.
     */
    private fun remove() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val TAG = "ActivityResultFragment"
        private const val REQUEST_CODE = 0x5702
    }
}
