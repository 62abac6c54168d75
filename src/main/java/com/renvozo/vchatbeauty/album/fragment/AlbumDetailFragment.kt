/*
 * Shows album media as swipeable full-size pages in a ViewPager2, gives a shared-element animator
 * the geometry and images it needs to animate into a page, and keeps a check icon in step with the
 * host activity's selection. Each media list from the activity-scoped AlbumViewModel rebuilds the
 * adapter, either padded for full-screen preview or standard, and then jumps to the pending
 * currentPosition. When the fragment is shown again, the share animation for that position plays
 * at once if its view holder exists, otherwise after the next pager layout; cover load success or
 * failure also plays it. Every play clears currentPosition to -1, so one pending position gives at
 * most one animation.
 */
package com.renvozo.vchatbeauty.album.fragment

import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.album.AlbumMainActivity
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.viewholder.AlbumMediaDetailAdapter
import com.renvozo.vchatbeauty.album.adapter.viewholder.MediaDetailPictureViewHolder
import com.renvozo.vchatbeauty.album.callback.AlbumMainActivityCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableAlbumFragmentCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableItemCallback
import com.renvozo.vchatbeauty.album.databinding.FragmentAlbumDetailBinding
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.data.bean.PreViewInfoBean
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.library.baseapp.base.AbsViewBindingFragment
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.animator.callback.ShareAnimatorCallback
import com.renvozo.vchatbeauty.utils.animator.callback.ShareAnimatorFragmentViewPagerCallback
import com.renvozo.vchatbeauty.utils.dpToPx
import kotlinx.coroutines.launch

/**
 * Serves as the adapter callback, the share-animator source for a ViewPager2, the check-icon click
 * handler and the receiver of selection changes from the activity.
 */
class AlbumDetailFragment : AbsViewBindingFragment<FragmentAlbumDetailBinding>(),
    AlbumMediaDetailAdapter.AdapterCallback, ShareAnimatorFragmentViewPagerCallback<AlbumMedia>,
    View.OnClickListener, MultipleSelectableAlbumFragmentCallback {

    companion object {
        private const val TAG = "AlbumDetailFragment"

        fun newInstance(): AlbumDetailFragment {
            return AlbumDetailFragment()
        }
    }

    private val viewModel: AlbumViewModel by activityViewModels()

    private var adapter: AlbumMediaDetailAdapter? = null

    /**
     * Page waiting for a share animation; -1 means none is pending.
     */
    private var currentPosition: Int = -1

    // 为 false 时，翻页会触发 checkActivity
    private var transitionIdle = true

    private var requestOptions: RequestOptions = RequestOptions()

    // 为 true 时跳过下一次 onResume 的处理
    private var skipNextResume = false

    // 缓存transitionRect
    private var cachedRect: Rect? = null

    /**
     * Extra top and bottom spacing for full-screen preview, used both for the transition rect and
     * for the padded adapter's padding.
     */
    private var topOffset = 46f.dpToPx()
    private var bottomOffset = 47f.dpToPx()

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): FragmentAlbumDetailBinding {
        return FragmentAlbumDetailBinding.inflate(inflater, container, attachToParent)
    }

    override fun onViewBindingCreated(
        binding: FragmentAlbumDetailBinding,
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding.vpAlbumDetail.offscreenPageLimit = 1
        prepareTransition()
        bindListeners(binding)
        // Observing with viewLifecycleOwner ties the observer to the view, so it is dropped when
        // the view is destroyed.
        viewModel.getMediaList().observe(viewLifecycleOwner, ::onMediaListChanged)
    }

    override fun onShareAnimationPrepared(bean: PreViewInfoBean, media: AlbumMedia?) {
        super.onShareAnimationPrepared(bean, media)
    }

    override fun playShareAnimation(position: Int) {
        super.playShareAnimation(position)
    }

    override fun onShareAnimatorStart(callback: ShareAnimatorCallback, duration: Int) {
    }

    override fun onShareAnimatorEnd(callback: ShareAnimatorCallback, duration: Int) {
    }

    /**
     * ViewPager2 holds its RecyclerView as its first child; this returns null before binding
     * exists or if that child is something else.
     */
    override fun getRecyclerView(): RecyclerView? {
        val recyclerView =
            binding?.vpAlbumDetail?.getChildAt(0)
        if (recyclerView is RecyclerView) {
            return recyclerView
        }
        return null
    }

    override fun getScaleType(): ImageView.ScaleType {
        return ImageView.ScaleType.FIT_CENTER
    }

    /**
     * A media item with no path gives an empty string instead of null.
     */
    override fun AlbumMedia.getImagePath(): String {
        return imagePath ?: ""
    }

    override fun createPreViewInfo(
        media: AlbumMedia,
        index: Int,
        length: Int
    ): PreViewInfoBean {
        return super.createPreViewInfo(media, index, length)
    }

    override fun onPreViewInfoCreated(
        preViewInfoBean: PreViewInfoBean,
        shareAnimatorBean: AlbumMedia,
        index: Int,
        length: Int
    ) {
        // Overrides the default scale types on the preview info to CENTER_CROP for both ends, even
        // though getScaleType reports FIT_CENTER for the pages.
        preViewInfoBean.scaleType = ImageView.ScaleType.CENTER_CROP
        preViewInfoBean.targetScaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun getRequestOptions(): RequestOptions {
        return requestOptions
    }

    /**
     * The index is not used; the result is always the media on the page the pager currently shows.
     */
    override fun getMediaAt(index: Int): AlbumMedia? {
        return getCurrentMedia()
    }

    override fun hasNoItems(): Boolean {
        // True when there is no adapter yet, or when its data is null or empty.
        return adapter?.data.isNullOrEmpty()
    }

    override fun isCoverDisabled(): Boolean {
        return false
    }

    override fun prepareTransition() {
        super.prepareTransition()
    }

    override fun getPageSize(itemView: View): Pair<Int, Int> {
        return if (viewModel.isFullScreenPreview()) {
            Pair(viewModel.getViewportWidth(), viewModel.getViewportHeight())
        } else {
            Pair(viewModel.getViewportWidth(), viewModel.getViewportHeight())
        }
    }

    /**
     * The first rect computed is cached and returned by every later call, whatever media, position
     * or preview mode is passed. Its four values act as insets. In full-screen mode with a top
     * inset of 20 and a topOffset of 100, the top is 120. The left and right are 0 there, while
     * standard mode uses the content paddings and the plain top inset.
     */
    override fun getTransitionRect(media: AlbumMedia, position: Int, length: Int): Rect {
        cachedRect?.run { return this }

        val rect = Rect()

        if (viewModel.isFullScreenPreview()) {
            rect.set(
                0,
                viewModel.getTopInset() + topOffset,
                0,
                viewModel.getBottomInset() + bottomOffset
            )
        } else {
            rect.set(
                viewModel.getContentPaddingLeft(),
                viewModel.getTopInset(),
                viewModel.getContentPaddingRight(),
                viewModel.getContentPaddingBottom()
            )
        }

        cachedRect = rect

        return rect
    }

    override fun getTransitionImageView(type: Int): ImageView? {
        return super.getTransitionImageView(type)
    }

    override fun getViewPager(): ViewPager2? {
        return binding?.vpAlbumDetail
    }

    /**
     * Plays the pending animation and then clears it, so a later cover or failure callback sees -1
     * until setCurrentPosition is called again.
     */
    override fun onCoverResourceReady() {
        if (ConfigHelper.isTestApiHost()) {
            Debug.debug(TAG, "onCoverResourceReady - 缩略图加载完毕，自动执行转场动画，pos:${currentPosition}")
        }
        playShareAnimation(currentPosition)
        resetCurrentPosition()
    }

    /**
     * A failed cover load is handled like a finished one, so the transition is not left waiting.
     */
    override fun onLoadFailed() {
        if (ConfigHelper.isTestApiHost()) {
            Debug.debug(TAG, "onCoverLoadFail - 缩略图加载失败，自动执行转场动画，pos:${currentPosition}")
        }
        playShareAnimation(currentPosition)
        resetCurrentPosition()
    }

    override fun onResume() {
        super.onResume()
        // One-shot flag: it is consumed by the first resume after it is set.
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
        }
    }

    override fun onShareAnimatorReady(
        position: Int,
        bean: PreViewInfoBean,
        uri: String,
        fromX: Int,
        fromY: Int
    ): Boolean {
        return super.onShareAnimatorReady(position, bean, uri, fromX, fromY)
    }

    /**
     * Order: tell the activity the detail view is closing, undo zoom on the visible page, refresh
     * the check state, and only then let the base class decide whether the press is consumed.
     */
    override fun onBackPressed(): Boolean {
        val albumMainActivityCallback =
            AlbumMainActivityCallback.from(activity)
        albumMainActivityCallback?.onExitDetail()

        resetPictureHolder(getCurrentIndex())

        refreshCheckState()
        return super.onBackPressed()
    }

    /**
     * Only a picture holder that is currently laid out at that position has its image matrix
     * reset; -1, a missing RecyclerView or an off-screen page does nothing.
     */
    fun resetPictureHolder(currentIndex: Int) {
        if (currentIndex == -1) {
            return
        }
        getRecyclerView()?.findViewHolderForLayoutPosition(currentIndex)
            ?.run {
                if (this is MediaDetailPictureViewHolder) {
                    resetImageMatrix()
                }
            }
    }

    override fun onPictureClick() {
        // Clicks are ignored while the share animation is running.
        val shareAnimatorCallback = getShareAnimatorCallback()
        if (shareAnimatorCallback?.isAnimating() == true) {
            return
        }

        BaseActivity.isFastClick(300L)
    }

    /**
     * checkActivity runs only when transitionIdle is false. The page callback sets it false only
     * after calling this method, so the first selection after the fragment is shown skips
     * checkActivity and later swipes do not.
     */
    private fun onPageSelected(position: Int) {
        if (!transitionIdle) {
            checkActivity(position)
        }

        // 检查当前图片是否已选中
        val selector = activity as? MultipleSelectableItemCallback ?: return
        val bgIcon = if (selector.isSelected(getCurrentMedia())) {
            R.drawable.album_checked_tag
        } else {
            R.drawable.album_un_checked_tag
        }
        binding?.ivAlbumDetailCheck?.setImageResource(bgIcon)
        refreshCheckState()
    }

    private fun refreshCheckState() {
    }

    private fun checkActivity(item: Int, animate: Boolean = true) {
    }

    /**
     * Picking media and changing pages both end the transition through the same steps.
     */
    override fun onMediaPicked(item: Int) {
        setFinishPageTransition(item)
    }

    override fun onPageChanged(item: Int) {
        super.onPageChanged(item)
        setFinishPageTransition(item)
    }

    override fun onClick(v: View?) {
        // Clicks within 300 ms of the previous one are dropped.
        if (BaseActivity.isFastClick(300L)) {
            return
        }

        when (v?.id) {
            R.id.iv_album_detail_check -> {
                // Asks the activity to toggle selection for the media on the visible page, marking
                // the request as coming from this detail fragment; nothing happens if there is no
                // selecting activity or no item.
                val clicked = activity as? MultipleSelectableItemCallback ?: return
                val index = getCurrentIndex()
                val item = adapter?.getItem(index) ?: return
                clicked.onSelectClick(
                    item,
                    index,
                    AlbumMainActivity.MultipleSelectableFrom.FROM_ALBUM_DETAIL_FRAGMENT
                )
            }
        }
    }

    /**
     * The icon only changes when the unselected item is the page being shown, so changes to
     * off-screen items do not flip it.
     */
    override fun onItemUnselected(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        if (binding?.vpAlbumDetail?.currentItem == position) {
            binding?.ivAlbumDetailCheck?.setImageResource(R.drawable.album_un_checked_tag)
        }
    }

    override fun onItemSelected(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        if (binding?.vpAlbumDetail?.currentItem == position) {
            binding?.ivAlbumDetailCheck?.setImageResource(R.drawable.album_checked_tag)
        }
    }

    private fun bindListeners(binding: FragmentAlbumDetailBinding) {
        binding.ivAlbumDetailCheck.setOnClickListener(this)
        binding.vpAlbumDetail.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@AlbumDetailFragment.onPageSelected(position)
                // Runs after onPageSelected so that the current selection still sees the old idle
                // state.
                this@AlbumDetailFragment.setTransitionIdle(false)
            }
        })
    }


    /**
     * Called when a transition finishes. It tells the activity the detail view is active, resets
     * zoom on the target page, re-enables swiping and restores full opacity, in case these were
     * changed while animating.
     */
    protected fun setFinishPageTransition(position: Int) {
        val albumMainActivityCallback =
            AlbumMainActivityCallback.from(activity)
        albumMainActivityCallback?.onEnterDetail()

        resetPictureHolder(position)

        setTransitionIdle(false)

        binding?.vpAlbumDetail?.isUserInputEnabled = true

        binding?.vpAlbumDetail?.alpha = 1f

        checkActivity(position)
    }

    /**
     * Clears both the adapter highlight and the pending position together, so the adapter never
     * highlights a page that is no longer pending.
     */
    private fun resetCurrentPosition() {
        adapter?.highlightPosition = -1
        currentPosition = -1
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Becoming visible marks the transition idle and asks animateToCurrentPosition to run
            // the share animation.
            setTransitionIdle(true)
            animateToCurrentPosition(true)
        }
    }

    private fun onMediaListChanged(medias: List<AlbumMedia>?) {
        // A null list is ignored; any other list replaces the adapter, which resets pager pages
        // and holders.
        medias ?: return

        if (viewModel.isFullScreenPreview()) {
            createPaddedAdapter(medias)
        } else {
            createStandardAdapter(medias)
        }

        // No transition handling here; only the jump to the pending page and the page check.
        animateToCurrentPosition()
    }

    private fun createPaddedAdapter(medias: List<AlbumMedia>) {
        adapter = AlbumMediaDetailAdapter(context, medias, this).apply {
            this.viewWidth = viewModel.getViewportWidth()
            // In full-screen mode the page keeps the full viewport width, and its height loses
            // only the top inset.
            this.viewHeight = viewModel.getViewportHeight() - viewModel.getTopInset()
            this.fitScreen = true

            this.padding = Rect(
                0,
                topOffset,
                0,
                bottomOffset + viewModel.getBottomInset()
            )

            // Top minus bottom padding. For example, topOffset 100, bottomOffset 110 and a bottom
            // inset of 40 give 100 - 150 = -50.
            this.focusedPosition = this.padding.top - this.padding.bottom
        }
        binding?.vpAlbumDetail?.adapter = adapter
    }

    private fun createStandardAdapter(medias: List<AlbumMedia>) {
        adapter = AlbumMediaDetailAdapter(context, medias, this).apply {
            // In standard mode the width loses the left and right content padding. With no top
            // padding, focusedPosition is minus the bottom content padding.
            this.viewWidth = viewModel.getViewportWidth() - viewModel.getContentPaddingLeft() -
                viewModel.getContentPaddingRight()
            this.viewHeight = viewModel.getViewportHeight() - viewModel.getTopInset()
            this.fitScreen = true

            this.padding = Rect(
                viewModel.getContentPaddingLeft(),
                0,
                viewModel.getContentPaddingRight(),
                viewModel.getContentPaddingBottom()
            )

            this.focusedPosition = this.padding.top - this.padding.bottom
        }
        binding?.vpAlbumDetail?.adapter = adapter
    }

    override fun getFragmentView(): View? {
        return view
    }

    override fun AlbumMedia.getMediaWidth(): Int {
        return width
    }

    override fun AlbumMedia.getMediaHeight(): Int {
        return height
    }

    override fun getOrientation(): Int {
        return viewModel.getDisplayConfig().orientation
    }

    override fun getItemContainer(holder: RecyclerView.ViewHolder): View? {
        return null
    }

    /**
     * Only picture holders supply an image view for the animation; other holder types give null.
     */
    override fun getItemImageView(holder: RecyclerView.ViewHolder): ImageView? {
        if (holder is MediaDetailPictureViewHolder) {
            return holder.imageView
        }
        return null
    }

    override fun getShareAnimatorCallback(): ShareAnimatorCallback? {
        return ShareAnimatorCallback.from(activity)
    }

    fun getCurrentMedia(): AlbumMedia? {
        val currentIndex = getCurrentIndex()
        if (currentIndex == -1) {
            return null
        }
        val currentMedia = adapter?.getItem(currentIndex)
        if (currentMedia is AlbumMedia) {
            return currentMedia
        }
        return null
    }

    fun getCurrentIndex(): Int {
        // If an adapter exists with no items the result is -1. With no adapter at all it falls
        // back to the pager's current item, or -1 when there is no binding.
        return if (adapter?.itemCount == 0) -1 else binding?.vpAlbumDetail?.currentItem ?: -1
    }

    fun getCurrentPosition() : Int{
        return currentPosition
    }

    fun setCurrentPosition(pos : Int){
        currentPosition = pos
    }

    fun setTransitionIdle(isIdle: Boolean) {
        transitionIdle = isIdle
    }

    /**
     * With no pending position, only the current page is checked, and only when no transition is
     * requested. Otherwise the pager jumps without smooth scrolling, and initialLoad marks the
     * highlighted page as the first load.
     */
    private fun animateToCurrentPosition(needHandlePageTransition: Boolean = false) {
        if (currentPosition == -1) {
            if (!needHandlePageTransition) {
                binding?.vpAlbumDetail?.currentItem?.run { checkActivity(this) }
            }
            return
        }
        adapter?.highlightPosition = currentPosition
        adapter?.initialLoad = true
        binding?.vpAlbumDetail?.setCurrentItem(
            currentPosition, false
        )
        if (needHandlePageTransition) {
            prepareTransition()

            val holder = getRecyclerView()?.findViewHolderForLayoutPosition(currentPosition)
            val layoutParams = holder?.itemView?.layoutParams as? RecyclerView.LayoutParams
            // A holder that is present and not being removed is ready, so the animation plays now.
            if (holder != null && (layoutParams == null || !layoutParams.isItemRemoved)) {
                if (ConfigHelper.isTestApiHost()) {
                    Debug.debug(TAG, "已有缓存且无需Layout，直接执行动画")
                }
                playShareAnimation(currentPosition)
                resetCurrentPosition()
            } else {
                // ViewHolder 尚未就绪，等下一次布局完成后再执行转场动画
                binding?.vpAlbumDetail?.addOnLayoutChangeListener(object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removes itself on the first layout so it fires once. It plays only if
                        // initialLoad is still set and no cover callback has already played the
                        // animation and cleared the position.
                        binding?.vpAlbumDetail?.removeOnLayoutChangeListener(this)
                        adapter?.let {
                            if (it.initialLoad && currentPosition != -1) {
                                if (ConfigHelper.isTestApiHost()) {
                                    Debug.debug(TAG, "已有缓存，直接执行动画")
                                }
                                playShareAnimation(currentPosition)
                                resetCurrentPosition()
                            }
                        }
                    }
                })
            }
        }

        // On the transition path, page checking is left to the page callbacks instead.
        if (!needHandlePageTransition) {
            binding?.vpAlbumDetail?.currentItem?.run { checkActivity(this) }
        }
    }
}
