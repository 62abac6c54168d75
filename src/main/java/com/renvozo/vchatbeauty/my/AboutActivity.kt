/*
 * Shows the About screen: it fills the version line and wires three taps, two opening the
 * agreement and policy pages through AboutUrlUtil and one closing the screen.
 */
package com.renvozo.vchatbeauty.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.AboutUrlUtil
import com.renvozo.vchatbeauty.utils.VersionUtils

/**
 * About the app: its version, and its user agreement and privacy policy.
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // The version code is passed as the format argument of the about_version string.
        findViewById<TextView>(R.id.tv_about_version).text = getString(R.string.about_version, VersionUtils.getVersionCode())
        findViewById<View>(R.id.tv_about_user_agreement).setOnClickListener { AboutUrlUtil.openUserAgreement(this) }
        findViewById<View>(R.id.tv_about_privacy_policy).setOnClickListener { AboutUrlUtil.openPrivacyPolicy(this) }
        // finish() closes only this screen and returns to the one beneath it.
        findViewById<View>(R.id.btn_about_back).setOnClickListener { finish() }
    }
}
