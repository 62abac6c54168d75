/*
 * Inflates fragment_album_thumb and keeps its root FrameLayout with the RecyclerView found inside
 * it. inflate builds the view unattached and adds it to parent itself, only when attachToParent is
 * true and parent is non-null.
 */
package com.renvozo.vchatbeauty.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.vchatbeauty.album.R;

/** Binding of fragment_album_thumb (written by hand). */
public final class FragmentAlbumThumbBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final RecyclerView recyclerView;

    private FragmentAlbumThumbBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The id must be in the layout, else the field holds null.
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAlbumThumbBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_album_thumb, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // Throws ClassCastException unless the layout's root is a FrameLayout.
        return new FragmentAlbumThumbBinding((FrameLayout) root);
    }
}
