/*
 * Shows the media store's folders as a grid and shares the activity's AlbumViewModel. The column
 * count comes from the view model and sets both the grid's span and the spacing decoration. The
 * first emission of bucketListLiveData creates the adapter, and later emissions update it in
 * place. A tap writes the folder to currentBucketLiveData and hides the list through
 * bucketListVisible.
 */
package com.renvozo.vchatbeauty.album.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.AlbumBucketAdapter
import com.renvozo.vchatbeauty.album.bean.AlbumBucket
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.library.baseapp.base.BaseFragment
import com.renvozo.vchatbeauty.widget.recyclerView.AlbumSpaceDecoration

/**
 * The folder list laid over the grid: a tap opens that folder in the grid and closes the list.
 */
class AlbumBucketFragment : BaseFragment(), AlbumBucketAdapter.IOnBucketItemClickListener {

    private val viewModel: AlbumViewModel by activityViewModels()

    private var adapter: AlbumBucketAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_album_bucket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root must be the RecyclerView itself; the cast fails otherwise.
        val recyclerView = view as RecyclerView
        val spanCount = viewModel.getBucketColumns()
        (recyclerView.layoutManager as? GridLayoutManager)?.spanCount = spanCount
        recyclerView.addItemDecoration(AlbumSpaceDecoration(getItemSpacing(), spanCount, getEdgeSpacing()))
        // Reset for each new view, so the first emission after the view is recreated builds an
        // adapter for this RecyclerView instead of updating one bound to the old view.
        adapter = null
        viewModel.bucketListLiveData.observe(viewLifecycleOwner) { buckets ->
            val current = adapter
            if (current == null) {
                // The adapter gets its own mutable copy of the list. The fourth argument is the
                // inverse of isPortrait.
                adapter = AlbumBucketAdapter(buckets.toMutableList(), this, !viewModel.isPortrait, spanCount).also {
                    it.itemClickListener = this
                    recyclerView.adapter = it
                }
            } else {
                current.updateData(buckets)
            }
        }
    }

    override fun onBucketClick(albumBucket: AlbumBucket, position: Int) {
        viewModel.currentBucketLiveData.value = albumBucket
        viewModel.bucketListVisible.value = false
    }

    companion object {
        fun newInstance(): AlbumBucketFragment = AlbumBucketFragment()

        /** The gap at the list's left and right edges, in px. */
        fun getEdgeSpacing(): Int = DeviceUtils.dpToPx(16f)

        /** The gap between two folders, in px. */
        fun getItemSpacing(): Int = DeviceUtils.dpToPx(8f)
    }
}
