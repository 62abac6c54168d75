/*
 * Inflates fragment_album_detail and keeps its root FrameLayout, along with the pager and check
 * icon it looks up by id. The view is inflated unattached and added to parent only when
 * attachToParent is true and parent is non-null.
 */
package com.renvozo.vchatbeauty.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.vchatbeauty.album.R;

/** Binding of fragment_album_detail (written by hand). */
public final class FragmentAlbumDetailBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final ViewPager2 vpAlbumDetail;
    @NonNull public final ImageView ivAlbumDetailCheck;

    private FragmentAlbumDetailBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Each id must be in the layout, or findViewById gives null here.
        vpAlbumDetail = rootView.findViewById(R.id.vp_album_detail);
        ivAlbumDetailCheck = rootView.findViewById(R.id.iv_album_detail_check);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAlbumDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_album_detail, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The layout's root must be a FrameLayout, or this cast throws.
        return new FragmentAlbumDetailBinding((FrameLayout) root);
    }
}
