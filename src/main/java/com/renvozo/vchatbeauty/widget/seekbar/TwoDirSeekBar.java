/*
 * Draws a seek bar whose zero point sits at a chosen fraction of the track, so the filled segment,
 * the highlighted section marks and the signed thumb label all run left or right from that base
 * point. The progress value is the thumb's pixel distance from the base point, scaled by the range
 * and shifted by baseOffset. baseOffset is recomputed in initSections whenever the ratio or the
 * range changes. Label text is measured with the shared trackPaint to size the view and to inset
 * the track ends. A Handler message fades the view to 0.6 alpha after touches end, after it is
 * shown, or after its sections are reset, when the alpha animation is enabled.
 */
package com.renvozo.vchatbeauty.widget.seekbar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.vchatbeauty.appconfig.ConfigHelper;
import com.renvozo.vchatbeauty.framework.R;
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity;

/**
 * 双向SeekBar
 */

public class TwoDirSeekBar extends BaseSeekBar {

    /**
     * These prefixes are static, so changing them affects all instances; formatThumbText adds them
     * only when showPlusMinus is set.
     */
    public static String minusPrefix = "- ";
    public static String plusPrefix = "+ ";
    private boolean showThumbText;
    private int thumbTextSize;
    private int thumbTextColor;
    /**
     * textBounds holds the width of the widest label, used to inset the track ends; digitBounds
     * holds the label height, used for vertical layout.
     */
    private Rect textBounds;
    private Rect digitBounds;
    /**
     * 文字间隔
     */
    private int textSpace;
    private String thumbTextSuffix;
    /**
     * 进度基线
     */
    private float baseOffset;
    /**
     * Reused by formatThumbText to avoid allocating on each draw; each call returns a new String,
     * so earlier results are not overwritten.
     */
    private StringBuilder textBuilder;
    /**
     * 进度条的基线类型:
     * 0.在进度线的上面
     * 1.在进度线的下面
     */
    private int baselineType;
    private boolean needAlphaAnimation;
    /**
     * Set by getDirection: 0 means progress is above the base value, 1 below, 2 equal.
     */
    private int direction = 2;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches in the top touchPaddingTop pixels are refused before any handler sees them, so
        // they neither move the thumb nor trigger the disabled-touch callback.
        if (touchPaddingTop > 0 && ev.getY() < touchPaddingTop) {
            if (ConfigHelper.INSTANCE.isTestApiHost()) {
                Debug.info("TwoDirSeekBar", touchPaddingTop + "> onTouchEvent: 触摸padding区域:" + ev.getY());
            }
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 进度条的位置 从左到右 0.0-1.0
     */
    public float progressRatio = 0.0f;
    /**
     * Measuring this fixed string gives the same height whatever value is shown, so the layout
     * does not jump while dragging.
     */
    private final String digitsText = "j0123456789";
    private int strokeWidth2 = DeviceUtils.dpToPx(2);
    private int tickLength = DeviceUtils.dpToPx(9);
    private boolean fixWidth = false;
    /**
     * Used as the width reference when fixWidth is set, so the track insets do not depend on the
     * min and max labels.
     */
    private String maxText = "+ 100%";
    private int touchPaddingTop = 0;

    public TwoDirSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoDirSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 0) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(TwoDirSeekBar.this, "alpha", 1.0f, (float) msg.obj);
                anim.setDuration(500).start();
            }
        }
    };

    private void cancelAlphaAnimation() {
        // Drops fades that have not started yet; an animator that is already running is not
        // stopped here.
        handler.removeCallbacksAndMessages(null);
    }

    private void postAlphaAnimation(long delay, float endAlpha) {
        Message msg = handler.obtainMessage(0);
        msg.obj = endAlpha;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * With showPlusMinus set and suffix "%", -35 gives "- 35%" and 35 gives "+ 35%", while 0 gets
     * no sign and gives "0%".
     */
    private String formatThumbText(int progress) {
        if (textBuilder == null) {
            textBuilder = new StringBuilder();
        } else {
            textBuilder.setLength(0);
        }
        if (showPlusMinus) {
            if (progress < 0) {
                textBuilder.append(minusPrefix);
            } else if (progress > 0) {
                textBuilder.append(plusPrefix);
            }
        }
        textBuilder.append(Math.abs(progress));
        if (!TextUtils.isEmpty(thumbTextSuffix)) {
            textBuilder.append(thumbTextSuffix);
        }
        return textBuilder.toString();
    }

    private void measureText(Rect bounds, String text) {
        trackPaint.setTextSize(thumbTextSize);
        trackPaint.getTextBounds(text, 0, text.length(), bounds);
    }

    private int getDirection() {
        // The cast truncates toward zero. With min -100, max 100 and ratio 0.5, centerPos is 0, so
        // progress 20 gives direction 0 and -20 gives 1.
        int centerPos = (int) (progressRatio * (maxValue - minValue) + minValue);
        direction = getProgress() > centerPos ? 0 : (getProgress() < centerPos ? 1 : 2);
        return direction;
    }

    /**
     * 获取最长的文字
     */
    private float getMaxOfLeftRightTextLength() {
        if (!fixWidth) {
            // Both ends are formatted so the longer one, often the signed end, decides the inset.
            String leftText = formatThumbText((int) minValue);
            String rightText = formatThumbText((int) maxValue);
            String maxLenText = leftText.length() > rightText.length() ? leftText
                    : rightText;
            measureText(textBounds, maxLenText);
        } else {
            measureText(textBounds, maxText);
        }
        // Half the label width plus 20%, but never less than the thumb radius: a 60 px label with
        // radius 20 gives 36.
        return Math.max(getRealThumbRadius(), textBounds.width() / 2.f * 1.2f);
    }

    /**
     * Touches count as on the track whenever the view is enabled.
     */
    @Override
    protected boolean isTouchOnTrack(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // No position check is made, so a touch anywhere on an enabled view counts as on the
        // track.
        return true;
    }

    @Override
    public int getThumbDiameter() {
        // The text rows are added below the thumb and padding; with digit height 20 and textSpace
        // 10, type 0 adds 80 px and type 1 adds 40 px.
        int height = getRealThumbRadius() * 2 + getPaddingBottom() + getPaddingTop();
        if (showThumbText) {
            measureText(digitBounds, digitsText);
            if (baselineType == 0) {
                height += (digitBounds.height() * 2 + textSpace * 4);
            } else {
                height += (digitBounds.height() + textSpace * 2);
            }
        }
        return height;
    }

    @Override
    public float getTrackStartX() {
        float trackStartX = getPaddingLeft() + getRealThumbRadius();
        if (showThumbText || fixWidth) {
            trackPaint.setTextSize(thumbTextSize);
            float offsetX = getMaxOfLeftRightTextLength();
            trackStartX = getPaddingLeft() + offsetX;
            // This takes the larger of the padded offset and the margin: padding 0 with offset 30
            // and margin 40 starts the track at 40.
            if (trackLeftMargin > 0) {
                trackStartX = getPaddingLeft() + offsetX < trackLeftMargin ? trackLeftMargin
                        : trackStartX;
            }
        }
        return enableDrawStroke ? trackStartX + strokeWidth : trackStartX;
    }

    @Override
    public float getTrackEndX() {
        float trackEndX = getMeasuredWidth() - getPaddingRight() - getRealThumbRadius();
        if (showThumbText || fixWidth) {
            float offsetX = getMaxOfLeftRightTextLength();
            trackEndX = getMeasuredWidth() - getPaddingRight() - offsetX;
            if (trackRightMargin > 0) {
                // This mirrors the start side: when padding plus offset is below the margin, the
                // end is pulled to width minus margin.
                trackEndX = getPaddingRight() + offsetX < trackRightMargin ? getMeasuredWidth() - trackRightMargin
                        : trackEndX;
            }
        }
        return enableDrawStroke ? trackEndX - strokeWidth : trackEndX;
    }

    public void setShowSign(boolean showPlusMinus) {
        this.showPlusMinus = showPlusMinus;
    }

    /**
     * Fields are set before initSections because the override derives baseOffset from
     * progressRatio and minValue.
     */
    public void setProgressAndRange(float progressRatio, int minValue, int maxValue) {
        this.progressRatio = progressRatio;
        this.minValue = minValue;
        this.maxValue = maxValue;
        initSections();
        postInvalidate();
    }

    @Override
    protected void updateProgressFromThumb() {
        // startX is the base point in pixels. With trackWidth 200, range 200 and baseOffset 0, a
        // thumb 50 px right of startX gives 50.
        float startX = progressRatio * trackWidth + trackStartX;
        progressValue = (thumbX - startX) * range / trackWidth
                + baseOffset;
    }

    @Override
    public float getBaseYline() {
        float baseY;
        if (showThumbText && baselineType == 0) {
            // Baseline type 0 raises the line by one text row, two spaces and the second-track
            // thickness to match the taller measured height.
            baseY = trackBottomY - getRealThumbRadius()
                    - digitBounds.height() - textSpace * 2 - secondTrackSize;
        } else {
            baseY = trackBottomY - getRealThumbRadius();
        }
        return baseY;
    }

    @Override
    public void drawSectionMarks(Canvas canvas, float baseY) {
        if (showSectionMark && BitmapUtils.isAvailable(trackBitmap)) {
            canvas.drawBitmap(trackBitmap, 0, 0, null);
            if (secondTrackVisible) {
                //绘制刻度选中
                float startX = progressRatio * trackWidth + trackStartX;
                // progressX is the thumb value's pixel position, measured from the track start.
                float progressX = trackWidth / range * Math.abs(progressValue - minValue)
                        + trackStartX;
                float selectRadius = thumbRadius;
                direction = getDirection();
                // Only marks between the base point and the thumb are repainted, on the side given
                // by direction; direction 2 paints none.
                for (int i = 0; i <= sectionCount; i++) {
                    if (!showSectionBeginAndEnd && (i == 0 || i == sectionCount)) {
                        continue;
                    }
                    float offsetX = sectionPositions[i];
                    float left = trackStartX + offsetX;
                    if (direction == 0) {
                        if ((left >= startX) && left <= progressX) {
                            trackPaint.setColor(secondTrackColor);
                            canvas.drawCircle(left, baseY, selectRadius,
                                    trackPaint);
                        }
                    } else if (direction == 1) {
                        if ((left >= progressX) && left <= startX) {
                            trackPaint.setColor(secondTrackColor);
                            canvas.drawCircle(left, baseY, selectRadius,
                                    trackPaint);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void drawExtra(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // The label is drawn only while all three flags are set.
        if (showThumbText && showProgressInFloat && updateProgress) {
            trackPaint.setColor(thumbTextColor);
            trackPaint.setTypeface(Typeface.defaultFromStyle(thumbBold ? Typeface.BOLD : Typeface.NORMAL));
            measureText(digitBounds, digitsText);
            final float baseYline = getBaseYline();
            // The text baseline sits one digit height plus one space above the track line.
            final float textBaseY = baseYline
                    - digitBounds.height() - textSpace;
            String progress = formatThumbText(getProgress());
            canvas.drawText(progress, thumbX, textBaseY, trackPaint);
            // The stroke pass is drawn after the fill, so it lies on top of the same glyphs.
            if (enableDrawStroke) {
                strokePaint.setTextSize(thumbTextSize);
                canvas.drawText(progress, thumbX, textBaseY, strokePaint);
            }
        }
    }

    @Override
    public void drawSecondTrack(Canvas canvas, float baseY) {
        final float startX = progressRatio * trackWidth + trackStartX;
        trackPaint.setColor(secondTrackColor);
        trackPaint.setStrokeWidth(secondTrackSize);
        if (secondTrackVisible) {
            direction = getDirection();
            // When progress equals the base value, no filled segment is drawn.
            if (direction == 0) {
                canvas.drawLine(startX, baseY, thumbX, baseY, trackPaint);
            } else if (direction == 1) {
                canvas.drawLine(thumbX, baseY, startX, baseY, trackPaint);
            }
        }

        // The base tick is drawn only when the base point lies strictly inside the track, not at
        // either end.
        if (progressRatio > 0 && progressRatio < 1f) {
            trackPaint.setStrokeWidth(strokeWidth2);
            canvas.drawLine(startX, baseY - tickLength / 2, startX, baseY + tickLength / 2, trackPaint);
            drawStrokeLine(startX, baseY - tickLength / 2, startX, baseY + tickLength / 2, trackPaint.getStrokeWidth(), canvas, true);
        }
    }

    /**
     * Event about touch progress bar.
     *
     * @param event about touch
     * @return is should loop this event to next event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // While disabled, every event is consumed; the callback is skipped when
            // isFastClick(1000L) reports true.
            if (BaseActivity.Companion.isFastClick(1000L)) {
                return true;
            }

            if (getOnProgressChangedListener() != null) {
                getOnProgressChangedListener().onTouchDisabled();
            }
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing cancels any pending fade and makes the bar opaque; lifting or
                // cancelling schedules a fade to 0.6 after 1.5 s.
                if (needAlphaAnimation) {
                    cancelAlphaAnimation();
                    setAlpha(1.0f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (needAlphaAnimation) {
                    postAlphaAnimation(1500, 0.6f);
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setBaseLineType(int baselineType) {
        this.baselineType = baselineType;
        requestLayout();
        invalidate();
    }

    public void setEnableDrawStroke(boolean enableDrawStroke) {
        this.enableDrawStroke = enableDrawStroke;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled bars are dimmed to the same 0.6 alpha the fade ends at.
        setAlpha(enabled ? 1.0f : 0.6f);
    }

    public void setNeedAlphaAnimation(boolean need) {
        this.needAlphaAnimation = need;
    }

    @Override
    public void setSectionDictStr(String sectionStr) {
        super.setSectionDictStr(sectionStr);
        if (!needAlphaAnimation) {
            return;
        }
        // Resetting sections shows the bar at full opacity, then fades it again after 1.5 s.
        cancelAlphaAnimation();
        setAlpha(1.0f);
        postAlphaAnimation(1500, 0.6f);
    }

    public void setShowThumbText(boolean showThumbText) {
        // A change alters getThumbDiameter, so a relayout is requested only when the value
        // actually changes.
        if (showThumbText == this.showThumbText) {
            return;
        }
        this.showThumbText = showThumbText;
        requestLayout();
    }

    public void setThumbColor(int color) {
        this.thumbColor = color;
    }

    public void setThumbTextColor(int thumbTextColor) {
        this.thumbTextColor = thumbTextColor;
    }

    public void setThumbTextSuffix(String suffix) {
        this.thumbTextSuffix = suffix;
    }

    public void setTouchPaddingTop(int touchPaddingTop) {
        this.touchPaddingTop = touchPaddingTop;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (!needAlphaAnimation) {
            return;
        }
        // Only becoming visible restarts the fade; hiding leaves any pending message in place.
        if (visibility == View.VISIBLE) {
            cancelAlphaAnimation();
            setAlpha(1.0f);
            postAlphaAnimation(1500, 0.6f);
        }
    }

    /**
     * Initialize the various sections parameters.
     */
    @Override
    protected void initSections() {
        super.initSections();
        // baseOffset is the value at the base point: range 200, ratio 0.25 and min -100 give -50.
        baseOffset = range * progressRatio + minValue;
    }

    @Override
    public void initView() {
        // Both rects are created here because the measuring and drawing methods write into them
        // without null checks.
        digitBounds = new Rect();
        textBounds = new Rect();
    }

    @Override
    public void readExtraAttrs(TypedArray a) {
        if (a == null) {
            return;
        }
        showThumbText = a.getBoolean(R.styleable.BubbleSeekBar_bsb_show_thumb_text,
                true);
        thumbTextSize = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_text_size,
                BubbleUtils.sp2px(14));
        thumbTextColor = a.getColor(R.styleable.BubbleSeekBar_bsb_thumb_text_color, secondTrackColor);
        // Defaults to type 1, the text row below the line, with a 14 sp label and a 10 dp gap.
        baselineType = a.getInteger(R.styleable.BubbleSeekBar_bsb_baseline_type, 1);
        textSpace = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_text_space,
                BubbleUtils.dp2px(10.0F));
        needAlphaAnimation = a.getBoolean(R.styleable.BubbleSeekBar_bsb_anim_duration, false);
        fixWidth = a.getBoolean(R.styleable.BubbleSeekBar_bsb_fix_width, false);
    }
}
