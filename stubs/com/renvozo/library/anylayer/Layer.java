// Stand-in for the AnyLayer overlay library (not served by Maven Central): a view laid over an activity's window,
// shown and dismissed by hand.
package com.renvozo.library.anylayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Layer {

    /** Fills the layer's views; runs when they are made and, if they exist, at once. */
    public interface BindDataListener {
        void bindData(Layer layer);
    }

    protected final Activity activity;
    private int contentLayoutId;
    private View contentView;
    private final List<BindDataListener> bindDataListeners = new ArrayList<>();

    Layer(Activity activity) {
        this.activity = activity;
    }

    void setContentLayoutId(int layoutId) {
        contentLayoutId = layoutId;
        contentView = null;
    }

    public Layer bindData(BindDataListener listener) {
        bindDataListeners.add(listener);
        if (contentView != null) {
            listener.bindData(this);
        }
        return this;
    }

    public void show() {
        if (activity.isFinishing() || activity.isDestroyed() || isShown()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(contentLayoutId, decor, false);
            for (BindDataListener listener : bindDataListeners) {
                listener.bindData(this);
            }
        }
        decor.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (isShown()) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public boolean isShown() {
        return contentView != null && contentView.getParent() != null;
    }

    /** A view of the layer's content, or null before the content is made. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return contentView == null ? null : (V) contentView.findViewById(id);
    }
}
