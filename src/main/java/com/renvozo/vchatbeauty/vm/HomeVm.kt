package com.renvozo.vchatbeauty.vm

import androidx.lifecycle.ViewModel

/**
 * The start screen's view model (it holds no state yet).
 */
class HomeVm : ViewModel()
