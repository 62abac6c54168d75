/*
 * A horizontally scrolling strip of tabs that keeps the selected tab centred under an optional
 * marker dot drawn at the view's middle. Tabs live in one horizontal LinearLayout, and the first
 * onMeasure pads it so that the first and last visible tabs can reach the centre. A selection by
 * click, swipe release or code clears the selected state on the old TabView, sets it on the new
 * one, notifies the OnTabListener and scrolls the new tab to the centre. Type 0 scrolls at once;
 * any other type posts the scroll. While a smooth scroll is heading for targetScrollX, or within
 * 200 ms of a selection, touches are not intercepted, so children receive them.
 */
package com.renvozo.vchatbeauty.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.vchatbeauty.framework.R;
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ModeTabLayout extends HorizontalScrollView implements View.OnClickListener {

    public ModeTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When true the dot's centre sits dotOffset pixels below the top edge. When false it sits
     * dotOffset pixels above half of (height + top padding).
     */
    private boolean bottomDot = true;
    /**
     * Derived once in init from the dot paint's text height plus 3 dp.
     */
    private int dotOffset;
    private boolean paddingEnabled = true;
    /**
     * Cleared on the first onMeasure so updatePadding runs exactly once. Later changes to the tabs
     * do not re-pad the container.
     */
    private boolean needPaddingUpdate = true;
    private int radius;
    private int dotColor;
    private Paint dotPaint;
    private TextPaint strokePaint;
    /**
     * The scroll view's own OverScroller, read lazily by reflection; it stays null if the lookup
     * fails.
     */
    private OverScroller scroller;
    private boolean enableDot;
    private boolean touching = false;
    private LinearLayout tabContainer;
    /**
     * Applied by the first onLayout. It is also overwritten by every setCurrentTab call, whether
     * the position is valid or not.
     */
    private int defaultIndex;
    private int selectedIndex;
    private List<TabView> tabViews;
    private OnTabListener listener;
    /**
     * X of the last ACTION_DOWN seen in onInterceptTouchEvent. On release it is compared with the
     * up position against touchSlop.
     */
    private float downX;
    private float lastX;
    private float lastY;
    /**
     * Clamped scroll position that smoothScrollToTab aims for. onScrollChanged clears scrolling
     * when this exact value is reached.
     */
    private int targetScrollX;

    private boolean strokeEnabled = false;
    /**
     * While true, setVisibility calls are ignored, and clicks and swipes cannot change the
     * selection.
     */
    private boolean forceInvisible;
    private float touchSlop;
    /**
     * Opens a 200 ms window after each selection during which onInterceptTouchEvent refuses to
     * intercept.
     */
    private long lastSelectTime;
    private boolean scrolling;

    public ModeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both start at the first tab, so the first layout selects index 0 unless setDefaultIndex
        // or setCurrentTab changed defaultIndex before then.
        selectedIndex = defaultIndex = 0;
        tabViews = new ArrayList<>();
        touchSlop = DeviceUtils.dpToPx(5f);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Starts from the selected tab's distance and only moves to a strictly closer tab, so ties
     * keep the current selection. Hidden or missing tabs report -1 and are skipped. If the
     * selected tab is itself hidden, currDis is -1, no distance can be smaller, and the current
     * index is returned.
     */
    private int findNearestIndex() {
        int currDis = getTabDistance(selectedIndex);
        int newIndex = selectedIndex;
        for (int i = 0; i < tabViews.size(); i++) {
            int newDis = getTabDistance(i);
            if (newDis != -1 && newDis < currDis) {
                currDis = newDis;
                newIndex = i;
            }
        }
        return newIndex;
    }

    /**
     * Scroll X that puts the view's centre at the strip's centre; getX is relative to the tab
     * container. Example: a tab at x=300 with width 100 in a 400-wide strip gives 300 + 50 - 200 =
     * 150.
     */
    private int getCenterOffset(View view) {
        return (int) (view.getX() + view.getWidth() / 2 - getWidth() / 2);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults: 13 sp text size. Without attrs, radius stays 0 and enableDot stays false.
        int textSize = DeviceUtils.sp2px(BaseApplication.getApplication(), 13f);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ModeTabLayout);
            textSize = ta.getDimensionPixelSize(R.styleable.ModeTabLayout_textSize,
                    DeviceUtils.sp2px(BaseApplication.getApplication(), 13f));
            radius = ta.getDimensionPixelOffset(R.styleable.ModeTabLayout_radius,
                    DeviceUtils.dpToPx(1.5f));
            enableDot = ta.getBoolean(R.styleable.ModeTabLayout_enable_dot, false);
            ta.recycle();
        }
        setWillNotDraw(false);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setTextSize(textSize);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Copies the dot paint's settings, including text size and anti-aliasing, then switches to
        // a thin 0.5 dp stroke. It is used to outline the dot when strokeEnabled is set.
        strokePaint = new TextPaint(dotPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.black_30));
        strokePaint.setStrokeWidth(DeviceUtils.dpToPxFloat(0.5f));

        // The dot offset is ceil(descent - top) + 2 plus 3 dp. For example, a text height of 15.2
        // px gives 16 + 2 = 18 px before the 3 dp are added.
        Paint.FontMetrics fontMetrics = dotPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.top;
        int dotHeight = (int) Math.ceil(textHeight) + 2;
        dotOffset = dotHeight + DeviceUtils.dpToPx(3f);

        // The container is the scroll view's only child. smoothScrollDelta reads its width through
        // getChildAt(0), and getRootView returns it.
        tabContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        addView(tabContainer, params);
    }

    /**
     * Walks up the superclass chain to HorizontalScrollView and reads its private mScroller field.
     * Any exception is printed and leaves scroller null, which makes smoothScrollDelta fall back
     * to smoothScrollBy.
     */
    private void initScroller() {
        Class<?> clazz = this.getClass();
        try {
            while ((clazz = clazz.getSuperclass()) != null) {
                if (clazz.getName().equals("android.widget.HorizontalScrollView")) {
                    Field field = clazz.getDeclaredField("mScroller");
                    field.setAccessible(true);
                    scroller = (OverScroller) field.get(this);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToTab(boolean smooth, int position) {
        if (smooth) {
            smoothScrollToTab(position);
        } else {
            scrollToTabCenter(position);
        }
    }

    /**
     * No clamping here, because HorizontalScrollView.scrollTo already limits X to the scrollable
     * range.
     */
    private void scrollToTabCenter(int position) {
        TabView tabView = getTabView(position);
        if (tabView != null) scrollTo(getCenterOffset(tabView.tabView), 0);
    }

    /**
     * Pads the container by half of (strip width - tab width) on each side, using the first and
     * last visible tabs. Example: a 1080-wide strip whose first tab is 200 wide gets 440 left
     * padding, so at scroll 0 that tab is centred. Nothing happens when padding is disabled or
     * there are no children. Negative results become 0, and with no visible tab both sides become
     * 0.
     */
    private void updatePadding() {
        int count = tabContainer.getChildCount();
        boolean layoutTabs = (paddingEnabled && count >= 1);
        View firstTabView = null, lastTabView = null;
        int leftPadding = 0, rightPadding = 0;

        for (int i = 0; i < count; i++) {
            if (layoutTabs) {
                View vTab = tabContainer.getChildAt(i);
                if (vTab.getVisibility() == VISIBLE) {
                    if (firstTabView == null) {
                        firstTabView = vTab;
                    }
                    lastTabView = vTab;
                }
                if (firstTabView != null) {
                    if (leftPadding <= 0) {
                        leftPadding = (getMeasuredWidth() - firstTabView.getMeasuredWidth()) / 2;
                    }
                }
                if (i == count - 1) {
                    if (lastTabView != null) {
                        rightPadding = (getMeasuredWidth() - lastTabView.getMeasuredWidth()) / 2;
                    }
                }
            }
        }
        if (layoutTabs) {
            tabContainer.setPadding(Math.max(leftPadding, 0),
                    0,
                    Math.max(rightPadding, 0), 0);
        }
    }

    /**
     * targetScrollX is clamped to [0, maxX]. While scrolling is true, touch
     * interception is off until onScrollChanged reaches the target.
     */
    private void smoothScrollToTab(int position) {
        TabView tabView = getTabView(position);
        if (tabView != null) {
            int offset = getCenterOffset(tabView.tabView);
            int clampedOffset = offset;
            // maxX is the container width minus the inner viewport width. Example: container 2000,
            // viewport 1080 gives maxX 920. An offset of 1000 then becomes 920, and an offset of
            // -50 becomes 0.
            int maxX = Math.max(0, tabContainer.getWidth() - (getWidth() - getPaddingRight() - getPaddingLeft()));
            clampedOffset = Math.min(clampedOffset, maxX);
            if (clampedOffset <= 0) {
                clampedOffset = 0;
            }
            targetScrollX = clampedOffset;
            // scrolling is only raised when the target differs from the current scroll, so
            // re-centring an already-centred tab does not block touch interception.
            scrolling = clampedOffset != getScrollX();
            // The unclamped offset is passed on, but smoothScrollDelta clamps to the same range,
            // so the scroll still ends at targetScrollX.
            animateScrollTo(offset, 0);
        }
    }

    /**
     * Gives every tab's text the same ColorStateList; each TextView's selected state then picks
     * its colour.
     */
    private void setItemColorStateList(ColorStateList colorStateList) {
        for (int i = 0; i < tabViews.size(); i++) {
            TabView tabView = getTabView(i);
            if (tabView != null) {
                if (tabView.textView != null) {
                    tabView.textView.setTextColor(colorStateList);
                }
            }
        }
        postInvalidate();
    }

    /**
     * Like {@link View#scrollBy}, but scroll smoothly instead of immediately.
     *
     * @param dx the number of pixels to scroll by on the X axis
     * @param dy the number of pixels to scroll by on the Y axis
     */
    public void smoothScrollDelta(int dx, int dy) {
        // The scroller is resolved on first use. If reflection failed, the else branch uses the
        // framework's smoothScrollBy.
        if (scroller == null) {
            initScroller();
        }

        if (scroller != null) {
            // Aborting first makes the new scroll start from the current position rather than
            // queueing behind a running one.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            int width = getWidth() - getPaddingRight() - getPaddingLeft();

            int right = getChildAt(0).getWidth();
            int maxX = Math.max(0, right - width);
            int scrollX = getScrollX();
            // Clamps the end point to [0, maxX] and converts it back to a delta. Example: scrollX
            // 100, dx -300, maxX 920 gives max(0, min(-200, 920)) - 100 = -100, which lands at 0.
            dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;

            // Runs for 650 ms. Because this is the scroll view's own scroller, its computeScroll
            // picks up each frame once invalidated.
            scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 650);
            postInvalidateOnAnimation();
        } else {
            smoothScrollBy(dx, dy);
        }
    }

    /**
     * Like {@link View#scrollTo}, but scroll smoothly instead of immediately.
     *
     * @param x the position where to scroll on the X axis
     * @param y the position where to scroll on the Y axis
     */
    public void animateScrollTo(int x, int y) {
        smoothScrollDelta(x - getScrollX(), y - getScrollY());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas is in scrolled coordinates. Translating by scrollX keeps the dot at the
        // view's horizontal centre however far the strip scrolls.
        if (!enableDot) return;
        canvas.save();
        canvas.translate(getScrollX(), 0);
        dotPaint.setColor(dotColor);
        int cx = getWidth() / 2;
        int cy;
        if (bottomDot) {
            cy = dotOffset;
        } else {
            // Example: height 100, top padding 0 and dotOffset 30 give cy = 50 - 30 = 20.
            cy = (getHeight() + getPaddingTop()) / 2 - dotOffset;
        }
        canvas.drawCircle(cx, cy, radius, dotPaint);
        if (strokeEnabled)
            canvas.drawCircle(cx, cy, radius, strokePaint);
        canvas.restore();
    }

    /**
     * Returns -1 for an out-of-range index or a tab that is not VISIBLE. Otherwise it returns the
     * absolute distance between the current scroll and the scroll that would centre the tab.
     */
    public int getTabDistance(int position) {
        TabView tabView = getTabView(position);
        if (tabView == null || tabView.tabView.getVisibility() != View.VISIBLE) {
            return -1;
        }
        return Math.abs(getScrollX() - getCenterOffset(tabView.tabView));
    }

    @Nullable
    public TabView getTabView(int position) {
        // Returns null instead of throwing for any index outside the list.
        if (!tabViews.isEmpty() && position < tabViews.size() && position >= 0)
            return tabViews.get(position);
        return null;
    }

    /**
     * Overrides View.getRootView, so calling it on this view returns the tab container rather than
     * the top of the view hierarchy.
     */
    @Override
    public LinearLayout getRootView() {
        return tabContainer;
    }

    /**
     * The tag must be a TabView; any other tag type throws ClassCastException.
     */
    public TabView getTabViewByTag(View view) {
        TabView tabView = null;
        if (view.getTag() != null) {
            tabView = (TabView) view.getTag();
        }
        return tabView;
    }

    /**
     * 选择一个离滚动中心最近的tab
     */
    public void selectNearestTab() {
        // If the nearest index is already selected, setCurrentTab returns early, but the smooth
        // scroll below still snaps the strip back to centre that tab.
        int newIndex = findNearestIndex();
        selectTab(newIndex, 1);
        smoothScrollToTab(newIndex);
    }

    /**
     * The type goes unchanged to the listener. Type 0 scrolls instantly; any other type posts a
     * smooth scroll. This class passes 0 on first layout, 1 on swipe and 2 on click.
     */
    public void selectTab(int position, int type) {
        selectTabForced(position, false, type);
    }

    public void selectTabForced(int position, boolean force, int type) {
        setCurrentTab(position, force, type, true);
    }

    public void setCurrentTab(int position, boolean force, int type, boolean smooth) {
        // defaultIndex is stored before validation. A call made before the tabs exist is therefore
        // retried by the first onLayout.
        defaultIndex = position;
        if (tabContainer == null || tabViews.size() <= 0 || position >= tabViews.size() || position < 0) {
            if (listener != null) {
                listener.onTabSelectInvalid(position, type);
            }
            return;
        }
        // Re-selecting the current index is ignored unless force is set, as it is on first layout.
        if (position == selectedIndex && !force) {
            return;
        }

        tabViews.get(selectedIndex).setSelectedState(false);
        selectedIndex = position;
        tabViews.get(selectedIndex).setSelectedState(true);
        TabView tabView = getTabView(position);
        if (tabView != null) {
            if (listener != null) {
                listener.onTabSelected(position, tabView.tabView, type);
            }
            lastSelectTime = System.currentTimeMillis();
            // Type 0 scrolls synchronously. Other types defer the scroll to the next message-queue
            // pass through post.
            if (type == 0) {
                scrollToTabCenter(position);
            } else {
                post(() -> scrollToTab(smooth, position));
            }
        }
    }

    public void setBottomDot(boolean bottomDot) {
        this.bottomDot = bottomDot;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    @Deprecated
    public void setEnableStroke(boolean enableStroke) {
        // Only read by dispatchDraw. No redraw is requested here, so the change shows on the next
        // draw.
        strokeEnabled = enableStroke;
        if (tabViews != null && tabViews.size() != 0) {
            for (ModeTabLayout.TabView tabView : tabViews) {
            }
        }
    }

    public void setForceInVisibility(boolean forceInVisibility) {
        this.forceInvisible = forceInVisibility;
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        if (forceInvisible) {
            return;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Clicks for which BaseActivity's 500 ms fast-click check returns true are dropped.
        if (BaseActivity.Companion.isFastClick(500L)) {
            return;
        }
        if (v.getTag() != null) {
            ModeTabLayout.TabView tabView = getTabViewByTag(v);
            // A click selects only when its tag resolves to a TabView, a listener exists, both
            // canSelectTab and canSwitchTab agree, and forced invisibility is off. Without a
            // listener, clicks do nothing.
            if (tabView == null || listener == null || !listener.canSelectTab(tabView.index)
                    || !listener.canSwitchTab(tabView.index) || forceInvisible) {
                return;
            }
            selectTab(tabView.index, 2);
            listener.onTabClick(tabView.index, v);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is allowed only when no smooth scroll is pending and at least 200 ms have
        // passed since the last selection. Otherwise false lets children handle the event. An
        // IllegalArgumentException from the superclass is printed and also yields false.
        if (!scrolling && System.currentTimeMillis() - lastSelectTime >= 200) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            }
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    boolean laidOut = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            laidOut = true;
            // On first layout the default tab is applied with force, so it runs even though
            // selectedIndex already equals 0. Type 0 centres it immediately, and onInitialized
            // follows.
            setCurrentTab(defaultIndex, true, 0, false);
            if (listener != null) {
                listener.onInitialized();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding needs the measured widths, so it is computed after super.onMeasure, and only
        // once.
        if (needPaddingUpdate) {
            needPaddingUpdate = false;
            updatePadding();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reaching the exact target ends the scrolling state and stops any remaining scroller
        // animation.
        if (l == targetScrollX) {
            scrolling = false;
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float newX = ev.getX();
        float newY = ev.getY();

        switch (ev.getAction()) {
            // A move is passed to the scroll view only when horizontal motion since the last event
            // exceeds vertical motion. Otherwise it is consumed without scrolling.
            case MotionEvent.ACTION_MOVE:
                float dx = newX - lastX;
                float dy = newY - lastY;
                if (Math.abs(dx) - Math.abs(dy) > 0) {
                    super.onTouchEvent(ev);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    return true;
                } else {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // super handles the release first. Then, if the finger moved more than touchSlop
                // from downX, the nearest permitted tab is selected. Otherwise the strip slides
                // back to the current tab. Example: with a 10 px slop, a 12 px drag counts as a
                // swipe and an 8 px drag does not.
                super.onTouchEvent(ev);
                if (Math.abs(downX - ev.getX()) > touchSlop) {
                    int newIndex = findNearestIndex();
                    if (listener != null && listener.canSelectTab(newIndex) && listener.canSwitchTab(newIndex) && !forceInvisible) {
                        selectNearestTab();
                    } else {
                        smoothScrollToTab(selectedIndex);
                    }
                } else {
                    smoothScrollToTab(selectedIndex);
                }
                touching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                touching = true;
                break;

            default:
                super.onTouchEvent(ev);
                break;
        }
        lastX = ev.getX();
        lastY = ev.getY();
        // Every event is consumed, including the vertical moves that were not scrolled.
        return true;
    }

    /**
     * Holds a tab's root view, optional text and image views, its list index and optional size
     * params.
     */
    public static class TabView {
        private View tabView;
        private TextView textView;
        private int index;
        private ImageView imageView;
        private TabParams params;

        public void setSelectedState(boolean selected) {
            if (imageView != null) imageView.setSelected(selected);
            if (textView != null) textView.setSelected(selected);
            // The text size changes only when both sizes are positive, and the sizes are read as
            // pixels. For example, normal 36 and selected 42 switch between 36 px and 42 px.
            if (textView != null && params != null
                    && params.selectedTextSize > 0 && params.normalTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? params.selectedTextSize : params.normalTextSize);
            }
        }
    }

    /**
     * Pixel text sizes; a zero in either field disables size switching in setSelectedState.
     */
    public static class TabParams {
        private int normalTextSize;
        private int selectedTextSize;
    }

    /**
     * Both canSelectTab and canSwitchTab must return true for a click or swipe to change the
     * selection. Code calls to selectTab or setCurrentTab bypass them.
     */
    public interface OnTabListener {

        void onTabSelected(int position, View view, int type);

        void onTabSelectInvalid(int position, int type);

        void onTabClick(int position, View view);

        /*能否点击切换 Tab*/
        boolean canSelectTab(int position);

        void onInitialized();

        boolean canSwitchTab(int position);
    }
}
