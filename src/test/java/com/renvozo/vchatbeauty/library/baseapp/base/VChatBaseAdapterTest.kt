/*
 * Checks that VChatBaseAdapter binds rows from the list given to its constructor and sees later
 * changes to that same list. An item change with a payload goes to onBindPayloads, and one without
 * a payload gets a full onBind. Rows are bare TextViews inside a RecyclerView that is measured and
 * laid out by hand at 400 by 400.
 */
package com.renvozo.vchatbeauty.library.baseapp.base

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VChatBaseAdapterTest {

    /**
     * Each bind is recorded as text and cleared between steps, so every step's assertion sees only
     * its own binds.
     */
    private val binds = mutableListOf<String>()

    private inner class Holder(view: View) : BaseViewHolder(view) {
        override fun onBind(position: Int) {
            binds += "full $position ${getItem(position)}"
        }

        override fun onBindPayloads(position: Int, payloads: List<Any>) {
            binds += "payload $position $payloads"
        }
    }

    private inner class Adapter(items: MutableList<String>) : VChatBaseAdapter<String>(items) {
        /**
         * Every row is a plain TextView, whatever the view type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = Holder(TextView(parent.context))
    }

    /**
     * The view has no window, so measure and layout are run by hand; each pass lets pending
     * adapter changes bind.
     */
    private fun layout(view: RecyclerView) {
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 400)
    }

    @Test
    fun rowsBindTheSharedListAndPayloadsBindPartially() {
        val items = mutableListOf("a", "b")
        val adapter = Adapter(items)
        val view = RecyclerView(RuntimeEnvironment.getApplication())
        view.layoutManager = LinearLayoutManager(view.context)
        // With no item animator, a change rebinds in a single pass with no extra holder for an
        // animation.
        view.itemAnimator = null
        view.adapter = adapter
        layout(view)
        assertEquals(listOf("full 0 a", "full 1 b"), binds)

        binds.clear()
        // The list the adapter was built with is changed directly; the later "full 1 c" shows the
        // adapter reads this same list.
        items[1] = "c"
        adapter.notifyItemChanged(1, 1)
        layout(view)
        // The payload 1 arrives wrapped as the list [1], and the full bind is not called.
        assertEquals(listOf("payload 1 [1]"), binds)

        binds.clear()
        adapter.notifyItemChanged(1)
        layout(view)
        // Without a payload, the row gets a full bind showing the new value c.
        assertEquals(listOf("full 1 c"), binds)
    }
}
