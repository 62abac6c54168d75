/*
 * Inflates fragment_album_top, a RelativeLayout holding the title, its arrow and the close icon,
 * and keeps each of these views found by id. The root is inflated without attaching and then added
 * to parent by hand, only when attachToParent is true and parent is not null; otherwise the caller
 * adds it.
 */
package com.renvozo.vchatbeauty.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.vchatbeauty.album.R;

/** Binding of fragment_album_top (written by hand). */
public final class FragmentAlbumTopBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;
    @NonNull public final ImageView ivAlbumTitleArrow;
    @NonNull public final TextView tvAlbumTitle;
    @NonNull public final ImageView ivAlbumClose;

    private FragmentAlbumTopBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
        // All three ids must exist in the layout; findViewById returns null for any that is
        // missing.
        ivAlbumTitleArrow = rootView.findViewById(R.id.iv_album_title_arrow);
        tvAlbumTitle = rootView.findViewById(R.id.tv_album_title);
        ivAlbumClose = rootView.findViewById(R.id.iv_album_close);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAlbumTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_album_top, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The layout's root must be a RelativeLayout for this cast.
        return new FragmentAlbumTopBinding((RelativeLayout) root);
    }
}
