package com.renvozo.vchatbeauty.widget.dialog

import androidx.fragment.app.DialogFragment

/**
 * The app's dialog fragments' base.
 */
open class BaseDialogFragment : DialogFragment()
