/*
 * Shows the bottom panel listing the media picked so far, with drag-to-reorder, a running count
 * and a complete button, all driven by the activity-scoped AlbumViewModel. After the selection
 * changes, onMediaInserted or onMediaRemoved updates the list, the count text and the button. Each
 * flips hasSelection only when the count crosses between 0 and 1. The hasSelection observer then
 * slides the whole panel up into place or back down 76dp.
 */
package com.renvozo.vchatbeauty.album.fragment

import android.animation.ValueAnimator
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.AlbumSelectMediaAdapter
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableAlbumFragmentCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableItemCallback
import com.renvozo.vchatbeauty.album.databinding.FragmentSelectMediaBinding
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.library.baseapp.base.AbsViewBindingFragment
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.animator.callback.OverlayCallback
import com.renvozo.vchatbeauty.utils.dpToPx
import com.renvozo.vchatbeauty.widget.recyclerView.callback.ItemTouchMoveHelper

class SelectMediaFragment : AbsViewBindingFragment<FragmentSelectMediaBinding>(), MultipleSelectableAlbumFragmentCallback, View.OnClickListener {

    private val viewModel: AlbumViewModel by activityViewModels()

    private var adapter: AlbumSelectMediaAdapter? = null

    /**
     * Pixel offset of the panel while it is hidden below its resting place.
     */
    private val rvOriginalTranslationY = 76f.dpToPx().toFloat()
    private var translationTargetY = 0f
    /**
     * Built on first use, so it reads translationTargetY at that moment: start() moves 76dp→0 and
     * reverse() moves 0→76dp.
     */
    private val translationYAnimator: ValueAnimator by lazy { buildTranslationYAnimator() }

    companion object {
        fun newInstance(): SelectMediaFragment {
            return SelectMediaFragment().apply { arguments = Bundle() }
        }
    }

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentSelectMediaBinding {
        return FragmentSelectMediaBinding.inflate(inflater, container, attachToParent)
    }

    override fun onViewBindingCreated(
        binding: FragmentSelectMediaBinding,
        view: View,
        savedInstanceState: Bundle?
    ) {
        if (!viewModel.skipSidePadding()) {
            binding.rvSelectMedia.apply {
                // The list's start margin is replaced by the side padding, while the tips text
                // adds it to its own layout margin. Reassigning layoutParams makes each change
                // take effect.
                val rvParam = layoutParams as ViewGroup.MarginLayoutParams
                rvParam.marginStart = viewModel.sidePaddingStart()
                layoutParams = rvParam
            }
            binding.tvSelectMediaTips.apply {
                val tipsParam = layoutParams as ViewGroup.MarginLayoutParams
                tipsParam.marginStart += viewModel.sidePaddingStart()
                layoutParams = tipsParam
            }
        }
        // bindClickListeners must run before updateActionButton, because setOnClickListener makes
        // the button clickable and would undo a disabled state set earlier.
        bindClickListeners(binding)
        bindAdapter(binding)
        updateSelectedCountText()
        updateActionButton()
        viewModel.hasSelection.observe(viewLifecycleOwner, ::onSelectionChanged)
    }

    private fun bindClickListeners(binding: FragmentSelectMediaBinding) {
        binding.btnSelectMediaComplete.setOnClickListener(this)
    }

    /**
     * Only the first call creates the adapter. Every call attaches it and a drag helper to the list;
     * later calls reuse the adapter and refresh its callback and data from the view model.
     */
    private fun bindAdapter(binding: FragmentSelectMediaBinding) {
        adapter.let {
            if (it == null) {
                val newAdapter = AlbumSelectMediaAdapter(
                    viewModel.selectedMediaList(),
                    this,
                    activity as? MultipleSelectableItemCallback
                )
                binding.rvSelectMedia.adapter = newAdapter
                ItemTouchHelper(ItemTouchMoveHelper(newAdapter)).attachToRecyclerView(binding.rvSelectMedia)
                adapter = newAdapter
            } else {
                it.callback = activity as? MultipleSelectableItemCallback
                it.updateData(viewModel.selectedMediaList())
                binding.rvSelectMedia.adapter = it
                ItemTouchHelper(ItemTouchMoveHelper(it)).attachToRecyclerView(binding.rvSelectMedia)
            }
        }
    }

    override fun onMediaRemoved(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        // A position of -1 ends the call early, leaving the count text, button and hasSelection
        // unchanged.
        if (position == -1) return
        adapter?.removeItem(position)
        updateSelectedCountText()
        updateActionButton()
        // Only the 1→0 transition clears hasSelection. For example, removing the only item makes
        // the count 0, and the observer reverses the animator so the panel slides down 76dp.
        if (viewModel.selectedCount() == 0) {
            viewModel.hasSelection.value = false
        }
    }

    override fun onMediaInserted(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        adapter?.notifyItemInserted(position)
        realGetBinding()?.rvSelectMedia?.scrollToPosition(position)
        updateSelectedCountText()
        updateActionButton()
        // Only the 0→1 transition sets hasSelection, so a second or later insert leaves the panel
        // where it is.
        if (viewModel.selectedCount() == 1) {
            viewModel.hasSelection.value = true
        }
    }

    override fun onClick(view: View?) {
        if (BaseActivity.isFastClick(300)) return
        view?.let {
            when (it.id) {
                // Completion goes to the activity only if it implements
                // MultipleSelectableItemCallback.
                R.id.btn_select_media_complete -> (activity as? MultipleSelectableItemCallback)?.onSelectComplete()
                else -> {
                }
            }
        }
    }

    private fun onSelectionChanged(selecting: Boolean) {
        animateTranslation(selecting)
    }

    /**
     * 创建平移的动画
     */
    private fun buildTranslationYAnimator() = ValueAnimator.ofFloat(rvOriginalTranslationY, translationTargetY)
        .apply {
            addUpdateListener(::updateTranslationY)
            duration = 300
        }

    /**
     * 更新滑动的动画结果
     */
    private fun updateTranslationY(animator: ValueAnimator) {
        // Runs on every animation frame. The cast holds because the animator was built with
        // ofFloat, and frames after the view is destroyed are ignored.
        realGetBinding()?.root?.translationY = animator.animatedValue as Float
    }

    /**
     * 动画进行平移
     */
    private fun animateTranslation(selecting: Boolean) {
        // If the animator is still running, reverse() turns it around from its current point
        // rather than jumping to an end.
        if (selecting) translationYAnimator.start() else translationYAnimator.reverse()
    }

    private fun updateSelectedCountText() {
        // Appends the count in parentheses to the tips text, so 3 selected gives the tips followed
        // by (3).
        realGetBinding()?.tvSelectMediaTips?.text = "${viewModel.selectMediaTips()}(${viewModel.selectedCount()})"
    }

    private fun updateActionButton() {
        realGetBinding()?.let {
            it.btnSelectMediaComplete.text = ResourcesUtils.getString(R.string.album_import_complete)
            val color: Int
            // When canComplete() is false, the button stops taking clicks and shows color_999999
            // text on color_333333. Otherwise it shows white text on color_f08460.
            if (!viewModel.canComplete()) {
                it.btnSelectMediaComplete.isClickable = false
                it.btnSelectMediaComplete.setTextColor(ResourcesUtils.getColor(R.color.color_999999))
                color = ResourcesUtils.getColor(R.color.color_333333)
            } else {
                it.btnSelectMediaComplete.isClickable = true
                it.btnSelectMediaComplete.setTextColor(ResourcesUtils.getColor(R.color.white))
                color = ResourcesUtils.getColor(R.color.color_f08460)
            }
            it.btnSelectMediaComplete.setBackgroundColor(color)
        }
    }

    fun showOverlay() {
        // Hands the root view to the activity's OverlayCallback, doing nothing if from returns
        // null.
        OverlayCallback.from(activity)?.showOverlay(realGetBinding()?.root)
    }

    fun hideOverlay() {
        OverlayCallback.from(activity)?.hideOverlay(realGetBinding()?.root)
    }
}
