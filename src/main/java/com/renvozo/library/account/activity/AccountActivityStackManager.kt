package com.renvozo.library.account.activity

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The open account pages, in the order they opened.
 */
object AccountActivityStackManager {
    private val activities = ArrayList<Activity>()

    @JvmStatic
    @Synchronized
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    @Synchronized
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    @JvmStatic
    @Synchronized
    fun getActivityCount(): Int = activities.size

    @JvmStatic
    fun getAccountActivityCount(): Int = getActivityCount()

    /** How many open pages have the stack type (bind pages are 11). */
    @JvmStatic
    @Synchronized
    fun getActivityCountOfType(type: Int): Int =
        activities.count { stackTypeOf(it) == type }

    /** The page's stack type (getStackType() of the login/register pages); -1 for others. */
    private fun stackTypeOf(activity: Activity): Int = try {
        activity.javaClass.getMethod("getStackType").invoke(activity) as Int
    } catch (e: ReflectiveOperationException) {
        -1
    }

    @JvmStatic
    @Synchronized
    fun getTopActivity(): Activity? = activities.lastOrNull()

    /** The stack type of the top page; -1 when there is none. */
    @JvmStatic
    @Synchronized
    fun getTopStackType(): Int = activities.lastOrNull()?.let { stackTypeOf(it) } ?: -1

    /** Whether the fragment is in the top page and the last fragment added there. */
    @JvmStatic
    fun isTopFragment(fragment: Fragment): Boolean {
        val activity = fragment.activity as? FragmentActivity ?: return false
        if (getTopActivity() != activity) {
            return false
        }
        val fragments = activity.supportFragmentManager.fragments.filter { it.isVisible }
        return fragments.isEmpty() || fragments.contains(fragment) || fragments.any { f ->
            f.childFragmentManager.fragments.contains(fragment)
        }
    }
}
