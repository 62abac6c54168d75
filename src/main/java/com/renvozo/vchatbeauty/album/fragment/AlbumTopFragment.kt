/*
 * Draws the album screen's top bar and keeps it in step with an AlbumViewModel shared through the
 * activity. Taps on the title or arrow only flip bucketListVisible. The observers set up in
 * onViewBindingCreated turn that flag into an arrow rotation and a close-icon reload, so the bar
 * reacts to view model state rather than to the tap itself. The close button steps back one level
 * at a time through the same state.
 */
package com.renvozo.vchatbeauty.album.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.bean.AlbumBucket
import com.renvozo.vchatbeauty.album.databinding.FragmentAlbumTopBinding
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.library.baseapp.base.AbsViewBindingFragment
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.DeviceUtil
import com.renvozo.vchatbeauty.utils.animator.callback.OverlayCallback
import com.renvozo.vchatbeauty.utils.dpToPx

class AlbumTopFragment : AbsViewBindingFragment<FragmentAlbumTopBinding>(), View.OnClickListener {

    private val viewModel: AlbumViewModel by activityViewModels()

    companion object {
        fun newInstance(): AlbumTopFragment {
            return AlbumTopFragment()
        }
    }

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentAlbumTopBinding {
        return FragmentAlbumTopBinding.inflate(inflater, container, attachToParent)
    }

    /**
     * Padding is set in two steps that must stay in this order. Full-screen mode first sets a 24dp
     * top inset, and the side-padding call then reuses view.paddingTop so that inset survives,
     * while start and end come from the view model and bottom is forced to 0.
     */
    override fun onViewBindingCreated(binding: FragmentAlbumTopBinding, view: View, savedInstanceState: Bundle?) {
        if (DeviceUtil.isFullScreen()) {
            view.setPadding(0, 24f.dpToPx(), 0, 0)
        }
        if (!viewModel.skipSidePadding()) {
            view.setPadding(viewModel.sidePaddingStart(), view.paddingTop, viewModel.sidePaddingEnd(), 0)
        }
        bindClickListeners(binding)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again for each new view.
        viewModel.bucketListVisible.observe(viewLifecycleOwner, ::onArrowStateChanged)
        viewModel.stateFlag.observe(viewLifecycleOwner, ::onCloseIconStateChanged)
        viewModel.currentBucket.observe(viewLifecycleOwner) { onBucketChanged(binding, it) }
    }

    private fun bindClickListeners(binding: FragmentAlbumTopBinding) {
        binding.ivAlbumTitleArrow.setOnClickListener(this)
        binding.tvAlbumTitle.setOnClickListener(this)
        binding.ivAlbumClose.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Returns without acting when isFastClick(500) is true; the title toggle and the close
        // button share this guard.
        if (BaseActivity.isFastClick(500)) return
        view?.let {
            when (it.id) {
                // Toggles from the current visibility. The arrow and icon change through the
                // bucketListVisible observer, not here.
                R.id.tv_album_title, R.id.iv_album_title_arrow -> viewModel.bucketListVisible.value = !viewModel.isBucketListVisible()
                R.id.iv_album_close -> handleClose()
            }
        }
    }

    private fun onArrowStateChanged(isOpen: Boolean) {
        updateArrowRotation(isOpen)
    }

    private fun onCloseIconStateChanged(state: Int) {
        loadCloseIcon(state)
    }

    private fun onBucketChanged(binding: FragmentAlbumTopBinding, bucket: AlbumBucket) {
        binding.tvAlbumTitle.text = bucket.name
        viewModel.onBucketSelected(bucket)
    }

    /**
     * Each call undoes one level: an open bucket list closes first, then STATE_PREVIEW falls back
     * to STATE_GRID, and only then does the activity finish.
     */
    fun handleClose() {
        if (viewModel.isBucketListVisible()) {
            viewModel.bucketListVisible.value = false
        } else {
            if (viewModel.stateFlag.value == AlbumViewModel.STATE_PREVIEW) {
                viewModel.stateFlag.value = AlbumViewModel.STATE_GRID
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * An open list gets 0° and a closed one 180°, each over 200ms. The icon is then reloaded with
     * state 3 when open, or otherwise with the current stateFlag, or 0 if it has no value. Nothing
     * happens once the binding is gone.
     */
    private fun updateArrowRotation(isOpen: Boolean) {
        val binding = realGetBinding()
        if (binding != null) {
            val state: Int
            if (isOpen) {
                binding.ivAlbumTitleArrow.animate().rotation(0f).setDuration(200).start()
                state = 3
            } else {
                binding.ivAlbumTitleArrow.animate().rotation(180f).setDuration(200).start()
                state = viewModel.stateFlag.value ?: 0
            }
            loadCloseIcon(state)
        }
    }

    private fun loadCloseIcon(state: Int) {
        // The same close icon is shown for every state
        val closeIconDrawable = R.drawable.album_top_close
        realGetBinding()?.let {
            it.ivAlbumClose?.apply {
                // The load is skipped when no request manager is returned, and the image is sized
                // to 28dp.
                GlideExt.getRequestManager(this@AlbumTopFragment)?.load(closeIconDrawable)?.override(28f.dpToPx())?.into(this)
            }
        }
    }

    /**
     * Hands the root view to the activity's OverlayCallback. Nothing happens if from returns null,
     * and the root passed is null once the view is gone.
     */
    fun showOverlay() {
        OverlayCallback.from(activity)?.showOverlay(realGetBinding()?.root)
    }

    fun hideOverlay() {
        OverlayCallback.from(activity)?.hideOverlay(realGetBinding()?.root)
    }

    override fun onResume() {
        super.onResume()
        // Reports the resume to the shared view model after the base class has run.
        viewModel.onPageResume()
    }
}
