/*
 * Inflates fragment_select_media and keeps its root LinearLayout with the media list, the tips
 * text and the complete button, each found by id. The view is inflated unattached. It joins parent
 * only when attachToParent is true and parent is non-null; otherwise it stays for the caller to
 * place.
 */
package com.renvozo.vchatbeauty.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.vchatbeauty.album.R;

/** Binding of fragment_select_media (written by hand). */
public final class FragmentSelectMediaBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView rvSelectMedia;
    @NonNull public final TextView tvSelectMediaTips;
    /**
     * A TextView serves as the complete button.
     */
    @NonNull public final TextView btnSelectMediaComplete;

    private FragmentSelectMediaBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Each of the three ids must be in the layout, or its field is null.
        rvSelectMedia = rootView.findViewById(R.id.rv_select_media);
        tvSelectMediaTips = rootView.findViewById(R.id.tv_select_media_tips);
        btnSelectMediaComplete = rootView.findViewById(R.id.btn_select_media_complete);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_media, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new FragmentSelectMediaBinding((LinearLayout) root);
    }
}
