/*
 * Draws a horizontal slider that maps a float value between a minimum and a maximum onto a thumb
 * position along a track, with optional section marks spaced evenly or from a list of fractions.
 * The constructor reads the styled attributes, and normalizeConfig then corrects the range, the
 * sizes and the section table. onMeasure turns the section values into pixel positions and builds
 * a cached bitmap of the track and its marks. onDraw paints that bitmap, then the highlighted fill
 * from originX to thumbX, then the thumb. onTouchEvent moves thumbX, recomputes progressValue and
 * reports to OnProgressChangedListener, and on release it may animate to the nearest mark.
 * sectionValues must exist before onMeasure runs, and sectionPositions must exist before marks are
 * drawn or snapped to.
 */
package com.renvozo.vchatbeauty.widget.seekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.vchatbeauty.framework.R;

import java.math.BigDecimal;

/**
 * progressValue is the stored value and thumbX is its pixel form; outside a touch onDraw derives
 * thumbX from progressValue, and during a touch thumbX leads and progressValue is computed from
 * it.
 */
public class BubbleSeekBar extends View {

    /**
     * listener
     */
    public interface OnProgressChangedListener {

        /**
         * 与 SeekBar.onProgressChanged 回调一致
         *
         * @param fromUser      True if the progress change was initiated by the user.
         * @param progress      The current progress.
         * @param progressFloat The current progress as a float value.
         */
        void onProgressChanged(boolean fromUser, int progress, float progressFloat);

        /**
         * 手指释放或取消触摸seek bar时调用
         *
         * @param progress      The current progress.
         * @param progressFloat The current progress as a float value.
         */
        void onTouchRelease(int progress, float progressFloat);

        /**
         * 进度确定后调用（自动吸附到刻度或调用setProgress）
         *
         * @param progress      The current progress.
         * @param progressFloat The current progress as a float value.
         */
        void onProgressSettled(int progress, float progressFloat);
    }

    private String logTag = "BubbleSeekBar";
    // 参数
    private float minValue; // 最小值
    private float maxValue; // 最大值
    private boolean floatType; // 浮点类型
    private int trackSize; // 原始轨道的高度
    private int secondTrackSize; // 已滑动部分轨道的高度
    private int thumbRadius; // 滑块半径
    private int thumbRadiusOnDragging; // 拖动时滑块半径

    private int trackColor; // 原始轨道的颜色
    private int secondTrackColor; // 已滑动部分轨道的颜色
    private int thumbColor; // 滑块颜色
    private int sectionCount; // 等分比例份额
    /**
     * Set by normalizeConfig to maxValue - minValue; every pixel-to-value conversion scales by
     * valueRange / trackLength.
     */
    private float valueRange;   // 值范围
    private boolean showSectionMark; // 是否显示等分标记点
    private boolean autoAdjustSectionMark; // 滑动结束后，是否自动滑到mark位置
    private boolean touchToSeek; // 是否支持直接点击或拖动滑块以快速改变进度
    private boolean showProgressInFloat; // 是否以浮点类型显示进度
    private long animDuration; // auto adjust section mark时的Seek过程动画持续时间
    private float progressValue; // 当前进度
    /**
     * Offsets from minValue, not absolute values: index 0 holds 0, the last index holds
     * valueRange, and there are sectionCount + 1 entries.
     */
    private float[] sectionValues; // 各段的值
    /**
     * Pixel offsets from trackStartX, parallel to sectionValues, rebuilt on each onMeasure.
     */
    private float[] sectionPositions; // 段位置
    /**
     * Comma-separated fractions of the range, read only when sectionCount is 0 or less.
     */
    private String sectionDict; // 段的字符串化映射
    /**
     * When false, the marks at index 0 and at sectionCount are neither baked into the bitmap nor
     * highlighted.
     */
    private boolean showSectionBeginEnd;
    private boolean seekBySection; // seek的时候是否要按照间隔刻度去seek
    private Paint paint;
    private float trackStartX; // 轨道开始 x 位置
    private float trackEndX; // 轨道结束x位置
    private float centerY; // 轨道 y 位置
    private float trackLength; // 轨道的长度
    /**
     * Anchor that getProgress counts whole section steps from in seek-by-section mode.
     */
    private float sectionBaseProgress;
    private int viewWidth;
    private int viewHeight;
    /**
     * Becomes true on the first thumb press in seek-by-section mode; until then getProgress uses
     * plain rounding.
     */
    private boolean sectionStarted;
    private BubbleConfigBuilder configBuilder;
    private OnProgressChangedListener progressChangedListener;

    private boolean touching; // 手指在seekbar上

    /**
     * 背景绘制
     */
    private float drawOriginProgress;
    /**
     * Pixel where the highlighted fill starts, which is drawOriginProgress mapped onto the track;
     * with range 0..100, trackStartX 20 and trackLength 200, an origin of 50 gives 120.
     */
    private float originX; // 轨道起始绘制进度 x
    /**
     * Set from the finger while touching, by the snap animation, or by onDraw from progressValue
     * otherwise.
     */
    private float thumbX; // 滑块 x 位置

    /**
     * Delegates with a defStyleAttr of 0.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute defaults cascade: the second track is trackSize + 1dp, the thumb is
     * secondTrackSize + 2dp and the dragging thumb is twice secondTrackSize, so a 2dp track gives
     * 3dp, 5dp and 6dp.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);
        minValue = ta.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0.0f);
        maxValue = ta.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100.0f);
        progressValue = ta.getFloat(R.styleable.BubbleSeekBar_bsb_progress, minValue);
        floatType = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_is_float_type, false);
        trackSize = ta.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_size, BubbleUtils.dpToPx(2));
        secondTrackSize = ta.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_second_track_size, trackSize + BubbleUtils.dpToPx(1));
        thumbRadius = ta.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_radius, secondTrackSize + BubbleUtils.dpToPx(2));
        thumbRadiusOnDragging = ta.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_radius_on_dragging, secondTrackSize * 2);
        sectionCount = ta.getInteger(R.styleable.BubbleSeekBar_bsb_section_count, 10);
        sectionDict = ta.getString(R.styleable.BubbleSeekBar_bsb_section_array);
        showSectionBeginEnd = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_show_section_begin_and, true);
        trackColor = ta.getColor(R.styleable.BubbleSeekBar_bsb_track_color, ContextCompat.getColor(context, R.color.color_272828));
        secondTrackColor = ta.getColor(R.styleable.BubbleSeekBar_bsb_second_track_color, ContextCompat.getColor(context, R.color.color_9292d4));
        thumbColor = ta.getColor(R.styleable.BubbleSeekBar_bsb_thumb_color, secondTrackColor);
        seekBySection = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_seek_by_section, false);
        showSectionMark = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_show_section_mark, false);
        autoAdjustSectionMark = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_auto_adjust_section_mark, false);
        showProgressInFloat = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_show_progress_in_float, false);
        int duration = ta.getInteger(R.styleable.BubbleSeekBar_bsb_anim_duration, -1);
        // A missing or negative duration falls back to 200 ms.
        animDuration = duration < 0 ? 200 : duration;
        touchToSeek = ta.getBoolean(R.styleable.BubbleSeekBar_bsb_touch_to_seek, false);
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);

        // With DST_IN, drawing the mask keeps each destination pixel's color and multiplies its
        // alpha by the mask's alpha, so the track and marks, drawn opaque, get trackColor's alpha
        // once even where a mark overlaps the line.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStrokeWidth(trackSize);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        normalizeConfig();
        // Needs the normalized minValue, so it follows normalizeConfig; for a range of -50..50 the
        // fill grows from value 0, and for 10..100 it grows from 10.
        drawOriginProgress = Math.max(minValue, 0f);
    }

    /**
     * Finds the first entry whose absolute value (offset + minValue) exceeds progressValue and
     * returns the width of the section ending there; with entries 0,25,50,75,100, min 0 and
     * progress 30 the index is 2 and the result is 25. A progress at or beyond max uses the last
     * section, and one below the first boundary uses the first.
     */
    private float getCurrentSectionValue() {
        int index = 0;
        while (index < sectionValues.length) {
            if (sectionValues[index] + minValue > progressValue) {
                break;
            } else {
                index++;
            }
        }
        // 进度已到最大值时，取最后一段
        if (index >= sectionValues.length) {
            index = sectionValues.length - 1;
        }
        if (index == 0) {
            return sectionValues[1] - sectionValues[0];
        } else {
            return sectionValues[index] - sectionValues[index - 1];
        }
    }

    private String getMaxText() {
        // Non-float text truncates toward zero, so a max of 99.9 reads "99".
        return floatType ? formatValue(maxValue) : String.valueOf((int) maxValue);
    }

    private String getMinText() {
        return floatType ? formatValue(minValue) : String.valueOf((int) minValue);
    }

    /**
     * 动画到最近的明确的值
     */
    private void animateToNearestSection() {
        // 最近的等份的起点值
        float start = 0f;
        // 最近的等份的宽度
        float width = 0f;
        // 最近的等份的分段索引
        int limitedValueSectionIndex = 0;
        // Takes the first section whose left mark is at or before thumbX with thumbX within one
        // width of it; if none matches, the loop ends on the last index, whose width is borrowed
        // from the section before it.
        for (int ii = 0; ii <= sectionCount; ii++) {
            start = sectionPositions[ii] + trackStartX;
            if (ii == sectionCount) {
                width = sectionPositions[ii] - sectionPositions[ii - 1];
            } else {
                width = sectionPositions[ii + 1] - sectionPositions[ii];
            }
            limitedValueSectionIndex = ii;
            if (start <= thumbX && thumbX - start <= width) {
                break;
            }
        }

        // Only the left mark is compared, after rounding thumbX to one decimal: a thumbX of 120.04
        // against a start of 120.0 counts as already placed.
        boolean isEqual = BigDecimal.valueOf(thumbX).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() == start;
        if (!isEqual) {
            ValueAnimator valueAnimator;
            // The near half snaps left and the far half snaps to the next mark; with start 100 and
            // width 50, a thumbX of 124 goes to 100 and one of 126 goes to 150.
            if (thumbX - start <= width / 2f) {
                valueAnimator = ValueAnimator.ofFloat(thumbX, start);
            } else {
                valueAnimator = ValueAnimator.ofFloat(thumbX, trackStartX + sectionPositions[limitedValueSectionIndex + 1]);
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    thumbX = (float) valueAnimator.getAnimatedValue();
                    // Each frame converts the pixel back to a value; with trackStartX 20,
                    // trackLength 200 and range 0..100, an x of 120 gives 50.
                    progressValue = ((thumbX - trackStartX) * valueRange) / trackLength + minValue;
                    invalidate();
                    if (progressChangedListener != null) {
                        progressChangedListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
            });
            valueAnimator.setDuration(animDuration);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (progressChangedListener != null) {
                        progressChangedListener.onProgressSettled(getProgress(), getProgressFloat());
                    }
                }
            });
            valueAnimator.start();
            // Clearing touching lets onDraw derive thumbX from progressValue, which each frame
            // keeps in step with the animated x.
            touching = false;
            canSeek = true;
        } else {
            // Already on a mark, so the value is fixed from thumbX at once without animation.
            progressValue = ((thumbX - trackStartX) * valueRange) / trackLength + minValue;
            touching = false;
            canSeek = true;
            invalidate();
        }
        // Without an animation the thumb already sits on a mark and the value is reported here;
        // an animated snap reports it when the animation ends.
        if (isEqual && progressChangedListener != null) {
            progressChangedListener.onProgressSettled(getProgress(), getProgressFloat());
        }
    }

    private String formatValue(float value) {
        return String.valueOf(roundToOneDecimal(value));
    }

    /**
     * BigDecimal.valueOf widens the float to double and rounds half up, so 2.25 becomes 2.3 and
     * 2.24 becomes 2.2.
     */
    private float roundToOneDecimal(float value) {
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Keeps RGB and forces full alpha; paired with toAlphaOnlyColor, a color of 0x80FFFFFF is
     * drawn as 0xFFFFFFFF and then masked back to alpha 0x80.
     */
    private int toOpaqueColor(int color) {
        return Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Keeps only the alpha with black RGB, for use as the DST_IN mask.
     */
    private int toAlphaOnlyColor(int color) {
        int alpha = Color.alpha(color);
        Log.d(logTag, "getOnlyAlphaEmptyColor: " + alpha);
        return Color.argb(alpha, 0, 0, 0);
    }

    /**
     * The range is fixed first, progress is then clamped into the corrected range, then the sizes
     * are fixed, and the section table is built last because it depends on the range. Equal min
     * and max reset the range to 0..100.
     */
    private void normalizeConfig() {
        if (minValue == maxValue) {
            minValue = 0.0f;
            maxValue = 100.0f;
        }
        // 确保 maxValue 大于 minValue，若不满足，则进行交换。
        if (minValue > maxValue) {
            float temp = maxValue;
            maxValue = minValue;
            minValue = temp;
        }
        if (progressValue < minValue) {
            progressValue = minValue;
        }
        if (progressValue > maxValue) {
            progressValue = maxValue;
        }
        // Keeps each layer larger than the one under it; with a 4px track and a 3px second track,
        // the second track grows to 4px + 2dp.
        if (secondTrackSize < trackSize) {
            secondTrackSize = trackSize + BubbleUtils.dpToPx(2);
        }
        if (thumbRadius <= secondTrackSize) {
            thumbRadius = secondTrackSize + BubbleUtils.dpToPx(2);
        }
        if (thumbRadiusOnDragging <= secondTrackSize) {
            thumbRadiusOnDragging = 2 * secondTrackSize;
        }
        // True only when the list parsed, so the evenly spaced table below does not overwrite it.
        boolean forceDefaultSection = false;
        if (sectionCount <= 0) {
            if (!TextUtils.isEmpty(sectionDict)) {
                try {
                    // Each entry scales the range: "0.2,0.5" on 0..100 gives 0, 20, 50, 100 and a
                    // sectionCount of 3. A parse failure falls back to 10 even sections, and that
                    // table replaces any partly filled one.
                    String[] array = sectionDict.split(",");
                    sectionValues = new float[array.length + 2];
                    sectionValues[0] = 0f;
                    sectionValues[sectionValues.length - 1] = this.maxValue - this.minValue;
                    for (int ii = 1; ii <= array.length; ii++) {
                        sectionValues[ii] = Float.valueOf(array[ii - 1]) * (this.maxValue - this.minValue);
                    }
                    sectionCount = array.length + 1;
                    forceDefaultSection = true;
                } catch (Exception ex) {
                    sectionCount = 10;
                    Log.w(logTag, ex);
                }
            } else {
                sectionCount = 10;
            }
        }

        if (!forceDefaultSection) {
            // An even split of 0..100 into 4 gives 0, 25, 50, 75, 100.
            sectionValues = new float[sectionCount + 1];
            sectionValues[0] = 0f;
            sectionValues[sectionValues.length - 1] = this.maxValue - this.minValue;
            for (int ii = 1; ii <= sectionCount; ii++) {
                sectionValues[ii] = (this.maxValue - this.minValue) / sectionCount * ii;
            }
        }

        // 当值范围比等分的份数少的时候：
        valueRange = maxValue - minValue;
        // 那么肯定小数点会有一位小数位
        if (valueRange / sectionCount < 1) {
            floatType = true;
        }
        // 如果是浮点类型的话，那么肯定要展示浮点数进度
        if (floatType) {
            showProgressInFloat = true;
        }
        // Snapping needs marks, so it is turned off when marks are hidden.
        if (autoAdjustSectionMark && !showSectionMark) {
            autoAdjustSectionMark = false;
        }
        // Section seeking forces marks and snapping on and tap-to-seek off. The base starts at
        // min, or otherwise at the first section value offset by minValue.
        if (seekBySection) {
            if (this.progressValue == this.minValue) {
                this.sectionBaseProgress = this.minValue;
            } else {
                this.sectionBaseProgress = this.sectionValues[1] + this.minValue; // 第2个
            }
            this.showSectionMark = true;
            this.autoAdjustSectionMark = true;
            this.touchToSeek = false;

        }
    }

    /**
     * 创建背景图片
     */
    protected Paint bitmapPaint;
    /**
     * Rectangle size used when markType is 1.
     */
    private int markWidth = DeviceUtils.dpToPx(2);
    private int markHeight = DeviceUtils.dpToPx(10);
    /**
     * 0 draws circle marks of thumbRadius, 1 draws markWidth by markHeight rectangles, and any
     * other value draws no marks.
     */
    private int markType = 0;

    /**
     * Needs the size from onSizeChanged and the geometry from onMeasure. It returns early when the
     * size is unknown, when marks are hidden, or when a bitmap is already cached; onSizeChanged
     * and setSectionDictStr clear the cache so a later measure rebuilds it.
     */
    private void buildSectionBitmap() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // 如果要显示刻度，则根据刻度创建bitmap
        if (!showSectionMark) {
            return;
        }

        // 只创建一次，没有则创建。FIXME 这里涉及到是否需要回收旧的sectionBitmap
        if (sectionBitmap != null) {
            return;
        }

        // step 1: 创建mask bitmap，只保留轨道颜色的透明度。
        Bitmap maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(maskBitmap);
        // The whole mask carries trackColor's alpha, with no shapes drawn into it.
        tempCanvas.drawColor(toAlphaOnlyColor(trackColor));

        // step 2: 创建section bitmap。不透明。
        sectionBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas sectionCanvas = new Canvas(sectionBitmap);
        // paint is shared with onDraw, so its color and width are set here before each use.
        paint.setColor(toOpaqueColor(trackColor));
        paint.setStrokeWidth(trackSize);
        //绘制轨道
        sectionCanvas.drawLine(trackStartX, centerY, trackEndX, centerY, paint);

        // step 3： 绘制刻度mark
        for (int ii = 0; ii <= sectionCount; ii++) {
            if (!showSectionBeginEnd && (ii == 0 || ii == sectionCount)) {
                continue;
            }
            float x = trackStartX + sectionPositions[ii];
            paint.setColor(toOpaqueColor(trackColor));
            if (markType == 0) {
                sectionCanvas.drawCircle(x, centerY, thumbRadius, paint);
            } else if (markType == 1) {
                sectionCanvas.drawRect(x - markWidth / 2, centerY - markHeight / 2, x + markWidth / 2, centerY + markHeight / 2, paint);
            }
        }

        // 用mask按透明度处理sectionBitmap
        sectionCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Null means it must be rebuilt; onDraw draws nothing while marks are shown and this is
     * missing.
     */
    private Bitmap sectionBitmap;
    private boolean canSeek = true;

    /**
     * The thumb centre comes from progressValue, not thumbX, and the hit circle is the dragging
     * radius plus 8dp; squared distances are compared, so no square root is taken.
     */
    private boolean isTouchOnThumb(MotionEvent event) {
        if (!isEnabled()) {
            // 不可用返回false
            return false;
        }
        float x = trackLength / valueRange * (progressValue - minValue) + trackStartX;
        float y = getMeasuredHeight() / 2.0F;
        return (event.getX() - x) * (event.getX() - x) + (event.getY() - y) * (event.getY() - y) <= (thumbRadiusOnDragging + BubbleUtils.dpToPx(8)) * (thumbRadiusOnDragging + BubbleUtils.dpToPx(8));
    }

    /**
     * The hit area is the width inside the horizontal padding and a band 2 × thumbRadiusOnDragging
     * high below the top padding.
     */
    private boolean isTouchOnTrack(MotionEvent event) {
        if (!isEnabled()) {
            // 不可用返回false
            return false;
        }
        return event.getX() >= getPaddingLeft() && event.getX() <= getMeasuredWidth() - getPaddingRight()
                && event.getY() >= getPaddingTop() && event.getY() <= getPaddingTop() + 2 * thumbRadiusOnDragging;
    }

    /**
     * The same builder instance is returned each time, overwritten with the current values on
     * every call, so it reflects the view at call time.
     */
    public BubbleConfigBuilder getConfigBuilder() {
        if (configBuilder == null) {
            configBuilder = new BubbleConfigBuilder(this);
        }
        configBuilder.min = minValue;
        configBuilder.max = maxValue;
        configBuilder.progress = progressValue;
        configBuilder.floatType = floatType;
        configBuilder.trackSize = trackSize;
        configBuilder.secondTrackSize = secondTrackSize;
        configBuilder.thumbRadius = thumbRadius;
        configBuilder.thumbRadiusOnDragging = thumbRadiusOnDragging;
        configBuilder.trackColor = trackColor;
        configBuilder.secondTrackColor = secondTrackColor;
        configBuilder.thumbColor = thumbColor;
        configBuilder.sectionCount = sectionCount;
        configBuilder.showSectionMark = showSectionMark;
        configBuilder.autoAdjustSectionMark = autoAdjustSectionMark;
        configBuilder.showProgressInFloat = showProgressInFloat;
        configBuilder.touchToSeek = touchToSeek;
        configBuilder.seekBySection = seekBySection;
        return configBuilder;
    }

    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return progressChangedListener;
    }

    /**
     * 获取进度
     *
     * @return The current progress.
     */
    public int getProgress() {
        // 如果是根据段间隔去seek的话，那么进度肯定不能是标准的最大值最小值之间，要再按照刻度间距计算
        if (seekBySection && sectionStarted) {
            // Progress is snapped to the nearest section step counted from sectionBaseProgress.
            // The base itself is not changed, so repeated calls return the same result.
            float sectionValue = getCurrentSectionValue();
            // From half a section past a step, the next step is taken (half up).
            return Math.round(sectionBaseProgress + Math.round((progressValue - sectionBaseProgress) / sectionValue) * sectionValue);
        }
        // Math.round rounds half up, so 49.5 gives 50 and -2.5 gives -2; in section mode, a base
        // of 10, a step of 25 and a progress of 47 give 10 + round(1.48) × 25 = 35.
        return Math.round(progressValue);
    }

    /**
     * 获取浮点类型进度
     *
     * @return The current progress as a float value.
     */
    public float getProgressFloat() {
        // One decimal, half up, as in roundToOneDecimal.
        return roundToOneDecimal(progressValue);
    }

    /**
     * Layers are painted back to front: the cached track and grey marks, the marks within the fill
     * recolored, the fill line from originX to thumbX, the rest of the track only when there is no
     * bitmap, and the thumb last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = trackStartX;
        float right = trackEndX;
        float top = centerY;
        // Before a sized measure builds the bitmap, nothing is drawn at all.
        if (showSectionMark && !BitmapUtils.isAvailable(sectionBitmap)) {
            return;
        }
        if (showSectionMark) { // 显示刻度
            canvas.drawBitmap(sectionBitmap, 0, 0, null);

            // 绘制已经完成的段颜色
            float sectionRadius = thumbRadius;
            float sectionX;
            float progressX = trackLength / valueRange * Math.abs(progressValue - minValue) + trackStartX;
            for (int ii = 0; ii <= sectionCount; ii++) {
                if (!showSectionBeginEnd && (ii == 0 || ii == sectionCount)) {
                    continue;
                }
                sectionX = sectionPositions[ii] + left;

                // Marks count whether they lie right or left of originX, so the fill can grow in
                // either direction; on -50..50 with origin 0 and progress -20, the marks from -20
                // to 0 are colored.
                if ((sectionX <= progressX && sectionX >= originX) || (sectionX <= originX && sectionX >= progressX)) {
                    paint.setColor(secondTrackColor);
                    if (markType == 0) {
                        canvas.drawCircle(sectionX, top, sectionRadius, paint);
                    } else if (markType == 1) {
                        canvas.drawRect(sectionX - markWidth / 2, top - markHeight / 2, sectionX + markWidth / 2, top + markHeight / 2, paint);
                    }
                }
            }
        }
        // During a touch the finger-driven thumbX is kept, not recomputed.
        if (!touching) {
            thumbX = trackLength / valueRange * (progressValue - minValue) + left;
        }
        paint.setColor(secondTrackColor);
        paint.setStrokeWidth(secondTrackSize);
        // The line may run leftward when thumbX is below originX.
        canvas.drawLine(originX, top, thumbX, top, paint);
        if (!showSectionMark) { // 显示刻度时轨道已在sectionBitmap中绘制
            paint.setColor(trackColor);
            paint.setStrokeWidth(trackSize);
            canvas.drawLine(thumbX, top, right, top, paint);
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, top, thumbRadiusOnDragging, paint);
    }

    /**
     * Geometry is recomputed on each measure, and originX is reset with it, so values set before
     * layout take effect here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is twice the dragging thumb radius plus vertical padding; width follows the spec.
        // Track ends are inset by that radius so the thumb fits at both extremes.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (2 * thumbRadiusOnDragging) + getPaddingTop() + getPaddingBottom());
        // 根据最大的半径计算轨道的起始x位置
        trackStartX = getPaddingLeft() + thumbRadiusOnDragging;
        // 根据最大的半径计算轨道的结束x位置
        trackEndX = getMeasuredWidth() - getPaddingRight() - thumbRadiusOnDragging;
        // 计算出 y 位置
        centerY = getPaddingTop() + thumbRadiusOnDragging;
        // 计算出轨道的长度
        trackLength = trackEndX - trackStartX;
        // 根据起始绘制进度计算已滑动部分的起始 x 位置
        originX = trackStartX + (drawOriginProgress - minValue) * this.trackLength / (maxValue - minValue);

        // 计算出每一段的位置
        sectionPositions = new float[sectionValues.length];
        // With trackLength 200 and offsets 0, 25, 50, 75, 100 on a range of 100, the positions are
        // 0, 50, 100, 150 and 200.
        sectionPositions[0] = 0f;
        sectionPositions[sectionPositions.length - 1] = trackLength;
        for (int ii = 1; ii < sectionPositions.length; ii++) {
            sectionPositions[ii] = trackLength * (sectionValues[ii] / (maxValue - minValue));
        }

        // Builds the bitmap only after the geometry above is set; it returns early until
        // onSizeChanged has supplied a size.
        buildSectionBitmap();
    }

    /**
     * Reads the keys written by onSaveInstanceState; the restored progress is not reported to the
     * listener.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progressValue = bundle.getFloat("progress");
            super.onRestoreInstanceState(bundle.getParcelable("save_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Wraps the parent state in a Bundle so the progress can travel with it.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        bundle.putFloat("progress", progressValue);
        return bundle;
    }

    /**
     * The posted requestLayout runs after the current pass and triggers a new measure, which
     * rebuilds the bitmap at the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        viewWidth = w;
        viewHeight = h;
        // The old bitmap was drawn at the previous size; clearing it lets onMeasure build a new one.
        BitmapUtils.recycle(sectionBitmap);
        sectionBitmap = null;
    }

    /**
     * Finger-to-thumb distance at press time, so a drag keeps the thumb at the same offset instead
     * of jumping it under the finger.
     */
    float touchOffset;

    /**
     * DOWN chooses between dragging the thumb and jumping on the track, MOVE follows the finger,
     * and UP or CANCEL snaps or reports the final value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int actionMasked = event.getActionMasked();

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A press on the thumb wins over a tap on the track, and the first one in section
                // mode switches getProgress to stepped rounding.
                touching = isTouchOnThumb(event);
                if (touching) {
                    if (seekBySection && !sectionStarted) {
                        sectionStarted = true;
                    }
                    invalidate();
                } else if (touchToSeek && isTouchOnTrack(event)) {
                    thumbX = event.getX();
                    if (thumbX < trackStartX) {
                        thumbX = trackStartX;
                    }
                    if (thumbX > trackEndX) {
                        thumbX = trackEndX;
                    }
                    // With trackStartX 20, trackLength 200 and range 0..100, a tap at x 70 gives
                    // 25.
                    progressValue = ((thumbX - trackStartX) * valueRange) / trackLength + minValue;
                    touching = true;
                    invalidate();
                }
                // After a track tap thumbX is the clamped finger x, so the offset is zero unless
                // the tap fell in the padding beyond the track ends.
                touchOffset = thumbX - event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    thumbX = event.getX() + touchOffset;
                    // 特殊情况，在最左边和最右边手动限制下
                    if (thumbX < trackStartX) {
                        thumbX = trackStartX;
                    }
                    if (thumbX > trackEndX) {
                        thumbX = trackEndX;
                    }

                    // For whole-number values, a move that leaves the rounded progress unchanged
                    // skips the redraw and the callback; on 0..100 over 200px, that means moves of
                    // under about 2px.
                    boolean needRefresh = true;
                    if (!floatType) {
                        int pageIndex = getProgress();
                        // 计算当前进度
                        progressValue = ((thumbX - trackStartX) * valueRange) / trackLength + minValue;
                        // 表现上没有移动到下一段，所以此时不应该刷新View。
                        if (pageIndex == getProgress()) {
                            needRefresh = false;
                        }
                    }
                    // 如果是浮点计算的话，就不需要处理段变化的情况。
                    progressValue = ((thumbX - trackStartX) * valueRange) / trackLength + minValue;
                    if (needRefresh) {
                        invalidate();
                        if (progressChangedListener != null) {
                            progressChangedListener.onProgressChanged(true, getProgress(), getProgressFloat());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snap path reports through the animation and settles there.
                if (autoAdjustSectionMark) {
                    if (touchToSeek) {
                        canSeek = false;
                    }
                    animateToNearestSection();
                } else {
                    // Without snapping, the final value is reported once more with fromUser true
                    // and the thumb is redrawn from progressValue.
                    if (touching || touchToSeek) {
                        touching = false;
                        invalidate();
                        if (progressChangedListener != null) {
                            progressChangedListener.onProgressChanged(true, getProgress(), getProgressFloat());
                        }
                    }
                }
                // Called on every UP or CANCEL, even with no drag; when snapping, it carries the
                // value from before the animation ends.
                if (progressChangedListener != null) {
                    progressChangedListener.onTouchRelease(getProgress(), getProgressFloat());
                }
                break;
            default:
                break;
        }

        // Events are consumed while dragging or whenever tap-to-seek is on; otherwise View
        // decides.
        if (touching || touchToSeek || super.onTouchEvent(event)) {
            handled = true;
        }
        return handled;
    }

    /**
     * An equal value does nothing, and postInvalidate allows calls from any thread. Before layout
     * trackLength is 0, so onMeasure recomputes originX afterwards.
     */
    public void setDrawOriginProgress(float drawOriginProgress) {
        // Only the highlighted fill's start changes. originX is recomputed here with the current
        // track geometry.
        if (this.drawOriginProgress != drawOriginProgress) {
            this.drawOriginProgress = drawOriginProgress;
            originX = trackStartX + (drawOriginProgress - minValue) * this.trackLength / (maxValue - minValue);
            postInvalidate();
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    /**
     * The value is stored as passed and shown from the next draw; listeners hear a non-user change
     * followed at once by a settle.
     */
    public void setProgress(float progress) {
        progressValue = progress;
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged(false, getProgress(), getProgressFloat());
            progressChangedListener.onProgressSettled(getProgress(), getProgressFloat());
        }
        invalidate();
    }

    /**
     * A sectionCount of 0 sends normalizeConfig down the list path, and a null or empty string
     * falls back to 10 even sections. Dropping the bitmap and requesting layout makes onMeasure
     * rebuild the positions and the marks.
     */
    public void setSectionDictStr(String sectionDictStr) {
        this.sectionDict = sectionDictStr;
        this.sectionCount = 0;
        normalizeConfig();
        BitmapUtils.recycle(sectionBitmap);
        sectionBitmap = null;
        requestLayout();
    }
}
