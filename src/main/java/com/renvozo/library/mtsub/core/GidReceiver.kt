package com.renvozo.library.mtsub.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvozo.library.mtsub.core.config.RuntimeInfo

/**
 * Listens for the analytics SDK's local "gid changed" broadcast and keeps the gid the requests
 * send up to date. The new gid comes in the "gid" extra; a broadcast without one changes nothing.
 */
class GidReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val gid = intent?.getStringExtra("gid")
        if (!gid.isNullOrEmpty()) {
            RuntimeInfo.gid = gid
        }
    }
}
