package com.renvozo.library.mtsubxml.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A linear layout manager that measures the list by its items (wrap_content lists in dialogs). */
class AutoLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun isAutoMeasureEnabled(): Boolean = true
}
