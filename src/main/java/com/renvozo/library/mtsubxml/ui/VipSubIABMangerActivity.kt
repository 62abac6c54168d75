package com.renvozo.library.mtsubxml.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.renvozo.library.mtsubxml.base.BaseCompatActivity

/**
 * Google Play channel: subscriptions are managed in the Play Store's subscription page, which this
 * screen opens before it closes.
 */
class VipSubIABMangerActivity : BaseCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        if (intent.resolveActivity(packageManager) != null) startActivity(intent)
        finish()
    }
}
