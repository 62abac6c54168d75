/*
 * A span that paints a link in a fixed colour with no underline and, when tapped, passes both the
 * tapped view and the span itself to a ClickListener. Because the span is passed as the tag, one
 * listener can serve several spans and tell which one was tapped.
 */
package com.renvozo.library.account.widget;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/** A link span in the given colour, without underline, handing the tap to its listener. */
public class AccountSdkClickableBaseSpan extends ClickableSpan {

    public interface ClickListener<T> {
        void onClick(@Nullable View widget, @Nullable T tag);
    }

    /** Holds the activity weakly; getActivity() is null once it is gone or finishing. */
    public abstract static class WeakActivityClickListener<T> implements ClickListener<T> {
        /**
         * The reference is weak so that a listener kept alive by the span and its TextView does
         * not hold on to the activity.
         */
        private final WeakReference<Activity> activityRef;

        public WeakActivityClickListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Nullable
        public Activity getActivity() {
            Activity activity = activityRef.get();
            return activity == null || activity.isFinishing() ? null : activity;
        }
    }

    private final int color;
    /**
     * This may be null; a tap then does nothing.
     */
    private final ClickListener<AccountSdkClickableBaseSpan> listener;

    public AccountSdkClickableBaseSpan(int color, ClickListener<AccountSdkClickableBaseSpan> listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget, this);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
