package com.renvozo.vchatbeauty.album

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.album.callback.AlbumMainActivityCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableAlbumFragmentCallback
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableItemCallback
import com.renvozo.vchatbeauty.album.fragment.AlbumBucketFragment
import com.renvozo.vchatbeauty.album.fragment.AlbumDetailFragment
import com.renvozo.vchatbeauty.album.fragment.AlbumThumbFragment
import com.renvozo.vchatbeauty.album.fragment.AlbumTopFragment
import com.renvozo.vchatbeauty.album.fragment.SelectMediaFragment
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.data.bean.PreViewInfoBean
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.data.bean.album.OptionalArgs
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.AlbumImportHelper
import com.renvozo.vchatbeauty.utils.animator.callback.OverlayCallback
import com.renvozo.vchatbeauty.utils.animator.callback.ShareAnimatorCallback
import com.renvozo.vchatbeauty.utils.animator.callback.ShareAnimatorFragmentViewPagerCallback
import com.renvozo.vchatbeauty.widget.toast.MTToast

/**
 * The album picker: the folder's media in a grid (the folder list drops over it from the title),
 * the preview pages, and, when more than one may be picked, the strip of the picked ones. Done
 * hands the picked media back to the caller (AlbumImportHelper and the result's paths).
 * What it shows and allows comes from OptionalArgs.instance, set by whoever opens it.
 */
class AlbumMainActivity : BaseActivity(), MultipleSelectableItemCallback, AlbumMainActivityCallback,
    ShareAnimatorCallback, OverlayCallback {

    /** Where a selection click came from. */
    object MultipleSelectableFrom {
        const val FROM_ALBUM_THUMB_FRAGMENT = 0
        const val FROM_ALBUM_DETAIL_FRAGMENT = 1
        const val FROM_SELECT_ALBUM_FRAGMENT = 2
    }

    private lateinit var viewModel: AlbumViewModel

    private var animating = false

    private val thumbFragment: AlbumThumbFragment?
        get() = supportFragmentManager.findFragmentByTag(TAG_THUMB) as? AlbumThumbFragment

    private val selectFragment: SelectMediaFragment?
        get() = supportFragmentManager.findFragmentByTag(TAG_SELECT) as? SelectMediaFragment

    private val topFragment: AlbumTopFragment?
        get() = supportFragmentManager.findFragmentByTag(TAG_TOP) as? AlbumTopFragment

    private val bucketFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag(TAG_BUCKET)

    private val detailFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag(TAG_DETAIL)

    private val detailPages: ShareAnimatorFragmentViewPagerCallback<*>?
        get() = detailFragment as? ShareAnimatorFragmentViewPagerCallback<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_main)
        viewModel = ViewModelProvider(this).get(AlbumViewModel::class.java)
        if (savedInstanceState == null) {
            viewModel.optionalArgs = OptionalArgs.instance ?: OptionalArgs.Builder().build()
            viewModel.addMedias(viewModel.optionalArgs.selectedMediaList.toMutableList())
        }
        requestedOrientation = viewModel.optionalArgs.orientation

        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
                .add(R.id.fl_album_top, AlbumTopFragment.newInstance(), TAG_TOP)
                .add(R.id.fl_album_thumb, AlbumThumbFragment.newInstance(), TAG_THUMB)
            val bucket = AlbumBucketFragment.newInstance()
            transaction.add(R.id.fl_album_bucket, bucket, TAG_BUCKET).hide(bucket)
            if (isMultipleMode()) {
                transaction.add(R.id.fl_album_select, SelectMediaFragment.newInstance(), TAG_SELECT)
            }
            createDetailFragment()?.let { transaction.add(R.id.fl_album_detail, it, TAG_DETAIL).hide(it) }
            transaction.commitNow()
        }

        viewModel.bucketListVisible.observe(this, ::onBucketListVisibleChanged)
        viewModel.stateFlag.observe(this, ::onStateChanged)
        viewModel.getMediaList().observe(this) { medias ->
            findViewById<View>(R.id.tv_album_empty).visibility = if (medias.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** The preview pages. */
    private fun createDetailFragment(): Fragment? = AlbumDetailFragment.newInstance()

    private fun onBucketListVisibleChanged(visible: Boolean) {
        val bucket = bucketFragment ?: return
        val transaction = supportFragmentManager.beginTransaction()
        if (visible) {
            transaction.show(bucket)
            selectFragment?.showOverlay()
        } else {
            transaction.hide(bucket)
            selectFragment?.hideOverlay()
        }
        transaction.commitNowAllowingStateLoss()
    }

    private fun onStateChanged(state: Int) {
        // The title's close goes from the preview back to the grid by setting the grid state.
        if (state == AlbumViewModel.STATE_GRID && detailFragment?.isHidden == false && !animating) {
            exitPreview(-1)
        }
    }

    override fun onBackPressed() {
        when {
            viewModel.isBucketListVisible() -> viewModel.bucketListVisible.value = false
            detailFragment?.isHidden == false -> if (detailPages?.onBackPressed() != true) exitPreview(-1)
            else -> super.onBackPressed()
        }
    }

    // ---- Selection ----

    override fun isMultipleMode(): Boolean = viewModel.optionalArgs.maxSelected > 1

    override fun isCheckVisible(media: AlbumMedia): Boolean = isMultipleMode()

    override fun isChecked(media: AlbumMedia): Boolean = viewModel.isSelected(media)

    override fun isSelected(media: AlbumMedia?): Boolean = viewModel.isSelected(media)

    override fun isDisabled(media: AlbumMedia): Boolean {
        if (media.isVideo() && viewModel.isOverDuration(media.duration)) return true
        return isMultipleMode() && viewModel.isMaxSelected && !viewModel.isSelected(media)
    }

    override fun onChecked(media: AlbumMedia, position: Int) {
        viewModel.updateSelectedIndex(media, position)
    }

    /** Reads the missing size from the picture's header. */
    override fun onSizeMissing(media: AlbumMedia, position: Int) {
        val uri = media.imageUri ?: return
        try {
            contentResolver.openInputStream(uri)?.use { input ->
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeStream(input, null, options)
                if (options.outWidth > 0 && options.outHeight > 0) {
                    media.width = options.outWidth
                    media.height = options.outHeight
                }
            }
        } catch (e: Exception) {
            // Unreadable: the size stays unknown.
        }
    }

    override fun onCheckClick(media: AlbumMedia, position: Int, from: Int) {
        toggleSelection(media)
    }

    override fun onSelectClick(media: AlbumMedia, position: Int, from: Int) {
        toggleSelection(media)
    }

    override fun onCancelSelected(media: AlbumMedia, position: Int, from: Int) {
        unselect(media)
    }

    override fun onDisabledClick(media: AlbumMedia) {
        if (media.isVideo() && viewModel.isOverDuration(media.duration)) {
            MTToast.show(getString(R.string.album_video_over_duration, viewModel.getImportVideoMaxDuration() / 1000))
        } else {
            MTToast.show(viewModel.getNonVipTips())
        }
    }

    /** In multiple mode a tap previews the item; without pages it checks the item instead. */
    override fun onMultipleItemClick(media: AlbumMedia, position: Int) {
        val thumb = thumbFragment
        val holder = thumb?.getRecyclerView()?.findViewHolderForAdapterPosition(position)
        if (detailFragment == null || thumb == null || holder == null || !thumb.onItemClick(position, holder, media)) {
            toggleSelection(media)
        }
    }

    /** In single mode a tap picks the item and ends the picker. */
    override fun onSingleItemClick(media: AlbumMedia, position: Int, holder: RecyclerView.ViewHolder, from: Int) {
        if (isDisabled(media)) {
            onDisabledClick(media)
            return
        }
        val uri = media.imageUri ?: return
        if (!viewModel.isSelected(media)) {
            viewModel.selectedMediaList().toList().forEach { unselect(it) }
            viewModel.select(media, uri, position)
        }
        onSelectComplete()
    }

    override fun onSelectComplete() {
        if (!viewModel.canComplete()) {
            MTToast.show(viewModel.importTips())
            return
        }
        val picked = ArrayList(viewModel.selectedMediaList())
        AlbumImportHelper.setSelectedMediaList(picked)
        val paths = ArrayList(picked.mapNotNull { it.imagePath })
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_SELECTED_PATHS, paths))
        finish()
    }

    private fun gridPosition(media: AlbumMedia): Int = viewModel.getMediaList().value?.indexOf(media) ?: -1

    private fun selectionListeners(): List<MultipleSelectableAlbumFragmentCallback> =
        listOfNotNull(thumbFragment, selectFragment, detailFragment as? MultipleSelectableAlbumFragmentCallback)

    private fun toggleSelection(media: AlbumMedia) {
        if (viewModel.isSelected(media)) {
            unselect(media)
            return
        }
        if (isDisabled(media)) {
            onDisabledClick(media)
            return
        }
        val uri = media.imageUri ?: return
        val wasMax = viewModel.isMaxSelected
        val position = gridPosition(media)
        val index = viewModel.getSelectedSize()
        viewModel.select(media, uri, position)
        selectFragment?.onMediaInserted(media, uri, index)
        selectionListeners().forEach {
            it.onItemSelected(media, uri, position)
            it.refreshMediaThumb(media, uri, position)
        }
        if (wasMax != viewModel.isMaxSelected) refreshGrid()
    }

    private fun unselect(media: AlbumMedia) {
        val uri = media.imageUri ?: return
        val wasMax = viewModel.isMaxSelected
        val position = gridPosition(media)
        // The strip shows the selected list itself and takes the item out of it.
        val strip = selectFragment
        if (strip?.view != null) {
            strip.onMediaRemoved(media, uri, viewModel.selectedMediaList().indexOf(media))
        }
        viewModel.unselect(media, uri, position, null)
        selectionListeners().forEach {
            it.onItemUnselected(media, uri, position)
            it.refreshMediaThumb(media, uri, position)
        }
        if (wasMax != viewModel.isMaxSelected) refreshGrid()
    }

    /** Reached or left the limit: every item's disabled state may have changed. */
    private fun refreshGrid() {
        thumbFragment?.getRecyclerView()?.adapter?.notifyDataSetChanged()
    }

    // ---- Preview ----

    override fun onStartPreview() {
        viewModel.stateFlag.value = AlbumViewModel.STATE_PREVIEW
    }

    override fun onPreviewExit() {
        if (viewModel.stateFlag.value == AlbumViewModel.STATE_PREVIEW) {
            viewModel.stateFlag.value = AlbumViewModel.STATE_GRID
        }
    }

    override fun onEnterDetail() {}

    override fun onExitDetail() {}

    override fun isAnimating(): Boolean = animating

    override fun startPreview(position: Int, info: PreViewInfoBean, path: String): Boolean {
        val detail = detailFragment ?: return false
        openDetail(detail, position)
        findViewById<View>(R.id.fl_album_detail).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().show(detail).commitNowAllowingStateLoss()
        return true
    }

    /** Hands the page to open to the pages before they show. */
    private fun openDetail(detail: Fragment, position: Int) {
        (detail as? AlbumDetailFragment)?.setCurrentPosition(position)
    }

    override fun playEnterAnimation(fragment: ShareAnimatorFragmentViewPagerCallback<*>, position: Int) {
        val pager = fragment.getViewPager() ?: return
        animating = true
        fragment.onShareAnimatorStart(this, ShareAnimatorCallback.DURATION)
        fade(pager, 0f, 1f) {
            animating = false
            fragment.onShareAnimatorEnd(this, ShareAnimatorCallback.DURATION)
            fragment.onPageChanged(position)
        }
    }

    override fun exitPreview(position: Int) {
        val detail = detailFragment ?: return
        val pages = detailPages
        val view = pages?.getViewPager() ?: detail.view
        val current = if (position >= 0) position else pages?.getViewPager()?.currentItem ?: -1
        val finish = {
            animating = false
            supportFragmentManager.beginTransaction().hide(detail).commitNowAllowingStateLoss()
            findViewById<View>(R.id.fl_album_detail).visibility = View.GONE
            thumbFragment?.let {
                it.setCurrentPosition(current)
                it.onShareAnimatorEnd()
            }
            onPreviewExit()
        }
        if (view == null) {
            finish()
            return
        }
        animating = true
        fade(view, view.alpha, 0f, finish)
    }

    private fun fade(view: View, from: Float, to: Float, end: () -> Unit) {
        ValueAnimator.ofFloat(from, to).apply {
            duration = ShareAnimatorCallback.DURATION.toLong()
            addUpdateListener { view.alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    end()
                }
            })
            start()
        }
    }

    // ---- Overlay ----

    override fun showOverlay(view: View?) {
        view ?: return
        view.alpha = OVERLAY_ALPHA
        view.isEnabled = false
    }

    override fun hideOverlay(view: View?) {
        view ?: return
        view.alpha = 1f
        view.isEnabled = true
    }

    companion object {
        /** The picked media's paths in the result, in the order picked. */
        const val EXTRA_SELECTED_PATHS = "album_selected_paths"

        private const val OVERLAY_ALPHA = 0.4f
        private const val TAG_TOP = "album_top"
        private const val TAG_THUMB = "album_thumb"
        private const val TAG_BUCKET = "album_bucket"
        private const val TAG_SELECT = "album_select"
        private const val TAG_DETAIL = "album_detail"
    }
}
