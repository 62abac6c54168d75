package com.renvozo.vchatbeauty.basecamera.widget.beautypanel

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.adapter.VChatTextureSuitAdapter
import com.renvozo.vchatbeauty.basecamera.helper.VChatEffectHelper
import com.renvozo.vchatbeauty.basecamera.model.VChatTextureSuitModel
import com.renvozo.vchatbeauty.basecamera.widget.beautypanel.callback.VChatBottomPanelCallBack
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean
import com.renvozo.vchatbeauty.room.vip.bean.IPayBean
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The beauty panel laid over the bottom of the camera: the texture suits stored in Room, the
 * chosen one marked. Choosing a suit remembers it and applies it through the host's effect
 * processor; a charge suit chosen by a user without VIP opens the subscription instead.
 */
class VChatBottomPanelView private constructor(
    private val activity: FragmentActivity,
    private val container: ViewGroup,
    private val callback: VChatBottomPanelCallBack
) : VChatTextureSuitAdapter.VChatTextureSuitAdapterCallBack {

    companion object {
        /**
         * Builds the panel into container (hidden until showPanel(true)); null without a
         * FragmentActivity or a container.
         */
        @JvmStatic
        fun create(type: Int, activity: Activity?, container: ViewGroup?, callback: VChatBottomPanelCallBack): VChatBottomPanelView? {
            if (activity !is FragmentActivity || container == null) {
                return null
            }
            return VChatBottomPanelView(activity, container, callback)
        }
    }

    val rootView: View = LayoutInflater.from(activity).inflate(R.layout.vchat_bottom_panel_view, container, false)
    private val suitList: RecyclerView = rootView.findViewById(R.id.rv_texture_suit)
    private var adapter: VChatTextureSuitAdapter? = null
    private var loadJob: Job? = null

    init {
        suitList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        rootView.visibility = View.GONE
        container.addView(rootView, params)
        load()
    }

    fun isShowing(): Boolean = rootView.visibility == View.VISIBLE

    fun showPanel(show: Boolean) {
        rootView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Marks the suit chosen now (another screen may have changed it). */
    fun refresh() {
        adapter?.selectItem(VChatTextureSuitModel.selectedBean)
    }

    fun onResume() {
        if (adapter == null && loadJob?.isActive != true) {
            load()
        }
    }

    fun onPause() {
        // Suits whose strengths changed are written when the screen leaves the foreground.
        VChatTextureSuitModel.updateDataIntx()
    }

    fun onDestroy() {
        loadJob?.cancel()
        container.removeView(rootView)
    }

    private fun load() {
        loadJob = activity.lifecycleScope.launch {
            val suits = withContext(Dispatchers.IO) { VChatTextureSuitModel.loadTextureSuitDatas() } ?: return@launch
            val suitAdapter = VChatTextureSuitAdapter(activity, suits, this@VChatBottomPanelView)
            adapter = suitAdapter
            suitList.adapter = suitAdapter
            suitAdapter.selectItem(VChatTextureSuitModel.selectedBean)
        }
    }

    override fun onSuitClicked(bean: VChatTextureSuitBean, position: Int, isSelected: Boolean) {
        // A charge suit needs VIP: for a user without it the subscription opens instead.
        if (bean.payType == IPayBean.MATERIAL_PAY_TYPE_CHARGE && !getLotusApi(ModuleSubscribesApi::class.java).isVip()) {
            callback.openSubscribe()
            return
        }
        adapter?.onItemClick(bean)
    }

    override fun onSuitSelected(bean: VChatTextureSuitBean, newSelectedPosition: Int, isSameSuit: Boolean) {
        if (isSameSuit) {
            return
        }
        VChatTextureSuitModel.selectedBean = bean
        VChatTextureSuitModel.updateDataIntx()
        VChatEffectHelper.applyEffect(callback.getMTEEProcessor())
    }
}
