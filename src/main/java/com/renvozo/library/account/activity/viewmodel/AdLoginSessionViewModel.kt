/*
 * Keeps an optional AdLoginSession in a view model so it survives configuration changes of its
 * screen.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renvozo.library.account.open.AdLoginSession

class AdLoginSessionViewModel(application: Application) : AndroidViewModel(application) {
    var adLoginSession: AdLoginSession? = null
}
