/*
 * A ValueAnimator listener that holds a delegate, two tabs and their two views. On each frame it
 * passes all five, plus the animator, to the static MTTabLayoutDelegate.handleAnimationUpdate.
 */
package com.renvozo.vchatbeauty.widget.tab;

import android.animation.ValueAnimator;

// Forwards each animation frame to the tab layout delegate.
public final class TabAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * All fields are final and set once in the constructor, so each instance serves a single fixed
     * pair of tabs.
     */
    public final MTTabLayoutDelegate delegate;
    public final MTTab firstTab;
    public final MTTab secondTab;
    public final BaseTabView firstTabView;
    public final BaseTabView secondTabView;

    public TabAnimatorUpdateListener(MTTabLayoutDelegate delegate, MTTab firstTab, MTTab secondTab, BaseTabView firstTabView, BaseTabView secondTabView) {
        this.delegate = delegate;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
        this.firstTabView = firstTabView;
        this.secondTabView = secondTabView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MTTabLayoutDelegate.handleAnimationUpdate(delegate, firstTab, secondTab, firstTabView, secondTabView, valueAnimator);
    }
}
