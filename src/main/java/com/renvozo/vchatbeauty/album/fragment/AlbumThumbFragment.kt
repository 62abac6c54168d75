/*
 * Shows album media as a grid of thumbnails, driven by the activity-scoped AlbumViewModel, and
 * serves as the list side of a shared-element preview animation. The view model's media list
 * creates the adapter on its first emission and updates it on later ones, while other view model
 * signals reset the scroll position and animate the list's bottom padding. A click builds preview
 * info from the clicked view holder and passes it to startPreview, telling the host activity when
 * preview starts and again when the share animation ends. currentPosition is written through
 * setCurrentPosition and used to reselect an item when the fragment is shown again.
 */
package com.renvozo.vchatbeauty.album.fragment

import android.animation.ValueAnimator
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.AlbumThumbAdapter
import com.renvozo.vchatbeauty.album.callback.AlbumMainActivityCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableAlbumFragmentCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableItemCallback
import com.renvozo.vchatbeauty.album.databinding.FragmentAlbumThumbBinding
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.data.bean.PreViewInfoBean
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.library.baseapp.base.AbsViewBindingFragment
import com.renvozo.vchatbeauty.utils.animator.callback.ShareAnimatorCallback
import com.renvozo.vchatbeauty.utils.animator.callback.ShareAnimatorFragmentRecyclerViewCallback
import com.renvozo.vchatbeauty.widget.recyclerView.AlbumSpaceDecoration

class AlbumThumbFragment : AbsViewBindingFragment<FragmentAlbumThumbBinding>(),
    MultipleSelectableAlbumFragmentCallback,
    ShareAnimatorFragmentRecyclerViewCallback<AlbumMedia> {
    companion object {

        /**
         * Converted from 2dp once, when the companion is initialised, and shared by every
         * instance.
         */
        private val itemSpacing: Int = DeviceUtils.dpToPx(2f)

        fun newInstance(): AlbumThumbFragment {
            val fragment = AlbumThumbFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Created on the first media list emission; getAdapterOrNull guards reads before that, but
     * getItem reads it directly.
     */
    private lateinit var albumThumbAdapter: AlbumThumbAdapter

    private val viewModel: AlbumViewModel by activityViewModels()

    /**
     * Lazy, so the normal and expanded padding values are read from the view model on the first
     * start or reverse, not when the fragment is created.
     */
    private val animator: ValueAnimator by lazy { createAnimator() }

    /**
     * -1 means no position; refreshMediaThumb and refreshMediaItem treat -1 the same way.
     */
    private var currentPosition = -1

    private var requestOptions: RequestOptions = RequestOptions()

    /**
     * When false, clicks return false without previewing and showing the fragment again does not
     * reselect currentPosition.
     */
    private var mIsPreviewEnable = true

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ) = FragmentAlbumThumbBinding.inflate(inflater, container, attachToParent)

    override fun onViewBindingCreated(
        binding: FragmentAlbumThumbBinding,
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding.root.setBackgroundColor(ResourcesUtils.getColor(R.color.album_main_bg_color))

        binding.recyclerView.setHasFixedSize(true)

        val bottomSpace = viewModel.getBottomPadding()
        // In edge-to-edge mode both side paddings are 0; otherwise the view model's left and right
        // paddings are used.
        val localSpace = if (!viewModel.isEdgeToEdge()) {
            viewModel.getLeftPadding()
        } else {
            0
        }
        val cameraSpace = if (!viewModel.isEdgeToEdge()) {
            viewModel.getRightPadding()
        } else {
            0
        }

        // The initial bottom padding equals the animator's start value, so the first animation
        // begins without a jump.
        binding.recyclerView.setPadding(
                localSpace,
                0,
                cameraSpace,
                bottomSpace
        )

        viewModel.getMediaList().observe(viewLifecycleOwner) {
            // The first emission hands its list to a new adapter; every later one goes through
            // updateData.
            if (!::albumThumbAdapter.isInitialized) {
                setupAdapter(it, binding)
            } else {
                albumThumbAdapter.updateData(it)
            }
        }

        viewModel.getKeepScrollPosition().observe(viewLifecycleOwner) {
            // A false value scrolls back to the top; true leaves the scroll position where it is.
            if (!it) {
                binding.recyclerView.scrollToPosition(0)
            }
        }

        viewModel.getExpandBottomPadding().observe(viewLifecycleOwner) {
            // true animates the bottom padding up to the expanded value; false reverses it back
            // toward the normal value.
            if (it) {
                animator.start()
            } else {
                animator.reverse()
            }
        }
    }

    private fun getAdapterOrNull(): AlbumThumbAdapter? {
        return if (::albumThumbAdapter.isInitialized) albumThumbAdapter else null
    }

    private fun setupAdapter(imageList: MutableList<AlbumMedia>, binding: FragmentAlbumThumbBinding) {
        val spanCount = viewModel.getSpanCount()

        (binding.recyclerView.layoutManager as? GridLayoutManager)?.spanCount = spanCount
        // The decoration uses the same span count as the grid, so spacing matches the column
        // layout.
        binding.recyclerView.addItemDecoration(AlbumSpaceDecoration(itemSpacing, spanCount, 0))

        albumThumbAdapter = AlbumThumbAdapter(imageList, this, viewModel.isEdgeToEdge(), spanCount)
        // Stays null when the activity does not implement MultipleSelectableItemCallback.
        albumThumbAdapter.callback = activity as? MultipleSelectableItemCallback

        binding.recyclerView.adapter = albumThumbAdapter
    }

    // Animates the list's bottom padding between the normal and the expanded value
    private fun createAnimator(): ValueAnimator {
        val bottomSpace = viewModel.getBottomPadding()
        val bottomSpaceVideo = viewModel.getExpandedBottomPadding()

        val animator = ValueAnimator.ofInt(bottomSpace, bottomSpaceVideo)
        animator.addUpdateListener { animation ->
            val animatedPadding = animation.animatedValue as Int
            // binding is read on every frame, so frames that arrive after the view is gone change
            // nothing.
            binding?.let { binding ->
                binding.recyclerView.setPadding(
                        binding.recyclerView.paddingLeft,
                        binding.recyclerView.paddingTop,
                        binding.recyclerView.paddingRight,
                        animatedPadding
                )
            }
        }

        // Duration in milliseconds, used for both start and reverse.
        animator.duration = 300

        return animator
    }

    override fun getRecyclerView(): RecyclerView? {
        return binding?.recyclerView
    }

    override fun getShareImageView(viewHolder: RecyclerView.ViewHolder): ImageView? {
        return getAdapterOrNull()?.getThumbView(viewHolder)
    }

    override fun getShareView(viewHolder: RecyclerView.ViewHolder): View? {
        // null, so only the thumbnail ImageView takes part in the shared transition.
        return null
    }

    override fun getItem(position: Int): AlbumMedia {
        // Casts the adapter item to AlbumMedia; calling this before the first media list emission
        // throws because the adapter is uninitialised.
        return albumThumbAdapter.getItem(position) as AlbumMedia
    }

    override fun getCurrentPosition(): Int {
        return currentPosition
    }

    override fun getOrientation(): Int {
        return viewModel.getAlbumConfig().orientation
    }

    /**
     * Takes the item's size from the media's own height and width, not from the thumbnail view.
     */
    override fun AlbumMedia.getItemHeight(): Int {
        return height
    }

    override fun AlbumMedia.getItemWidth(): Int {
        return width
    }

    override fun getThumbScaleType(): ImageView.ScaleType {
        return ImageView.ScaleType.CENTER_CROP
    }

    override fun getShareAnimatorCallback(): ShareAnimatorCallback? {
        return ShareAnimatorCallback.from(activity)
    }

    override fun onItemClick(
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        shareAnimatorBean: AlbumMedia
    ): Boolean {
        // With preview enabled, the host is told first and the result of startPreview is returned;
        // with it disabled, the click returns false.
        return if (mIsPreviewEnable) {
            AlbumMainActivityCallback.from(activity)?.onStartPreview()

            startPreview(
                    position,
                    buildPreViewInfo(viewHolder, shareAnimatorBean),
                    shareAnimatorBean.imagePath ?: "",
                    viewModel.getPreviewType(),
                    viewModel.getPreviewFrom()
            )
        } else {
            false
        }
    }

    override fun configPreViewInfo(
        preViewInfoBean: PreViewInfoBean,
        item: AlbumMedia?
    ) {
        // The start scale type matches the CENTER_CROP thumbnail, while the target is FIT_CENTER,
        // so the image ends up fully visible.
        preViewInfoBean.scaleType = getThumbScaleType()
        preViewInfoBean.targetScaleType = ImageView.ScaleType.FIT_CENTER
    }

    fun setPreviewEnable(enable: Boolean) {
        mIsPreviewEnable = enable
    }

    override fun refreshMediaThumb(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        // Position -1 means the item is not in the list, so there is nothing to rebind.
        if (position == -1) {
            return
        }

        // Payload 1 asks for a partial rebind of that row; albumMedia and uri are not used.
        getAdapterOrNull()?.notifyItemChanged(position, 1)
    }

    override fun refreshMediaItem(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        if (position == -1) {
            return
        }

        getAdapterOrNull()?.notifyItemChanged(position, 1)
    }

    override fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Runs only when the fragment becomes visible again with preview enabled, passing the
        // position recorded through setCurrentPosition to selectPosition.
        if (!hidden && mIsPreviewEnable) {
            selectPosition(currentPosition)
        }
    }

    override fun onShareAnimatorEnd() {
        super.onShareAnimatorEnd()
        // Called after the base handling, so the host learns of the preview exit only once the
        // share animation has ended.
        AlbumMainActivityCallback.from(activity)?.onPreviewExit()
    }

    override fun getRequestOptions(): RequestOptions {
        return requestOptions
    }
}
