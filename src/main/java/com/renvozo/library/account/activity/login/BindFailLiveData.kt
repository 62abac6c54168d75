package com.renvozo.library.account.activity.login

import androidx.lifecycle.MutableLiveData

/**
 * Tells the SMS pages that a bind failed (the value is the reason code) so they return to input.
 */
class BindFailLiveData : MutableLiveData<Int>()
