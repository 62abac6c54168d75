/*
 * Draws a horizontal slider as a custom View and turns touches into a progress value between
 * minValue and maxValue. The constructor reads the styled attributes, then initSections fixes up
 * the range and builds the section values. onMeasure turns these into track geometry and per-mark
 * x offsets. onDraw paints the track (or a cached bitmap with section marks), the filled part, the
 * thumb, and optional gradient or hue overlays. progressValue is the shared state: touch handling
 * and animations write it from thumbX, and each draw recomputes thumbX from it. Changes, releases
 * and settled values go to OnProgressChangedListener, and a Handler loop redraws every 32 ms
 * during a drag.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.vchatbeauty.appconfig.ConfigHelper;
import com.renvozo.vchatbeauty.framework.R;
import com.renvozo.vchatbeauty.utils.VibratorUtils;

import java.math.BigDecimal;

public class BaseSeekBar extends View {

    private String logTag = "BaseSeekBar";


    /**
     * Width the gradient shader was last built for; onDraw rebuilds the shader whenever trackWidth
     * no longer matches it.
     */
    private float lastTrackWidth;

    /**
     * Kept so the shader can be rebuilt after a resize, or built later when setGradient ran before
     * the track was measured.
     */
    private int[] gradientColors;
    private float[] gradientPositions;
    private LinearGradient gradientShader;
    /**
     * Samples a thumb color from the gradient at the progress fraction when gradientThumbEnabled
     * is on.
     */
    private ColorPickGradient gradientColorPicker;

    private int viewWidth;
    private int viewHeight;
    /**
     * Size the cached trackBitmap was built at. setGradient and setTrackColor set lastBitmapWidth
     * to 0, which makes buildTrackBitmap redraw the bitmap on the next onDraw.
     */
    private int lastBitmapWidth;
    private int lastBitmapHeight;

    private int strokeColor = 0x4D000000;
    /**
     * Outline width for the track, marks and thumb; getRealThumbRadius adds it to the drag radius
     * so the outline fits inside the measured height.
     */
    public float strokeWidth = DeviceUtils.dpToPxFloat(0.5f);
    public Path roundPath;
    public RectF strokeRect;
    /**
     * Either flag turns on the thumb and mark outlines and widens the real thumb radius. Only
     * enableDrawStroke gates the track outline in drawStrokeLine, and forceStroke also hides the
     * thumb's center dot.
     */
    protected boolean enableDrawStroke = true;
    protected boolean forceStroke = false;

    private boolean gradientEnabled = false;

    /**
     * Takes the thumb color from the gradient instead of thumbColor; it has no effect until a
     * gradient shader exists.
     */
    private boolean gradientThumbEnabled = false;
    /**
     * 底部填充
     */
    public Bitmap trackBitmap;

    /**
     * 滑杆
     */
    public Paint trackPaint;

    public Paint strokePaint;
    public Paint bitmapPaint;

    /**
     * 是否显示第二条track 也就是Thumb左侧绘制的track
     */
    public boolean secondTrackVisible = true;
    /**
     * 最小值
     */
    public float minValue;
    /**
     * 最大值
     */
    public float maxValue;
    /**
     * 当前进度值
     */
    public float progressValue;
    /**
     * 总范围
     */
    public float range;
    /**
     * track左边距
     */
    protected int trackLeftMargin;
    /**
     * track右边距
     */
    protected int trackRightMargin;

    /**
     * 是否显示浮点类型
     */
    public boolean floatType;
    /**
     * track高度
     */
    public int trackSize;
    /**
     * 第二条track高度
     */
    public int secondTrackSize;
    /**
     * thumb半径
     */
    public int thumbRadius;
    /**
     * 拖动时的thumb半径
     */
    public int thumbRadiusOnDragging;
    /**
     * thumb中心圆半径
     */
    private float centerRadius;

    /**
     * Color of the thumb's center dot, which is not drawn while the hue overlay or forceStroke is
     * on.
     */
    private int centerColor;
    /**
     * 是否允许点击track直接跳转
     */
    public boolean touchToSeek;
    /**
     * track最左端x坐标
     */
    public float trackStartX;
    /**
     * track最右端x坐标
     */
    public float trackEndX;
    /**
     * track底端y坐标
     */
    public float trackBottomY;
    /**
     * thumb最顶端y坐标
     */
    public float thumbMinY;
    /**
     * thumb当前x坐标
     */
    public float thumbX;
    /**
     * 底部track长度
     */
    public float trackWidth;


    float touchOffset;//用于记录touch在屏幕上的x坐标与圆心x坐标的偏移

    public boolean updateProgress = true;
    /**
     * 进度值集合，长度 = 分段数 + 1
     */
    public float[] sectionValues;
    /**
     * 进度值对应的坐标集合，长度 = 分段数 + 1
     */
    public float[] sectionPositions;
    /**
     * 分段数
     */
    public int sectionCount;

    /**
     * Comma-separated fractions of the range, such as "0.25,0.5". initSections parses it only when
     * sectionCount is 0 or less.
     */
    public String sectionArray;
    /**
     * 是否绘制分段两端的标记
     */
    public boolean showSectionBeginAndEnd;
    /**
     * 是否显示节段标志
     */
    public boolean showSectionMark;

    /**
     * 是否自动根据最近的标记是否调整的长度
     */
    public boolean autoAdjustSectionMark;

    /**
     * Set when setGradient ran while trackWidth was still 0; applyPendingGradient builds the
     * shader once a width is known.
     */
    private boolean pendingGradient = false;
    /**
     * 是否以浮点形式显示进度
     */
    public boolean showProgressInFloat;
    /**
     * 是否显示减少和增加按钮
     */
    protected boolean showPlusMinus = true;
    /**
     * 是否为分段模式
     */
    public boolean seekBySection;

    /**
     * Vibration on reaching defaultValue while dragging. It also needs defaultValue to be
     * something other than -1, 0 or 100.
     */
    protected boolean needVibrate = false;

    /**
     * Read once from the attributes: whether onDraw paints the small marker at defaultThumbX.
     */
    private final boolean needVibrateDraw;

    protected boolean thumbBold;

    /**
     * Half-width of the window around defaultValue that pulls a dragged progress onto it when
     * vibration is on; -1 turns the pull off. With defaultValue 50 and offset 2, integer progress
     * 48 through 52 becomes 50.
     */
    protected int autoSectionMarkOffset = -1;
    /**
     * 动画时长
     */
    public long animDuration;
    /**
     * 滑到某个点时震动的值
     */
    protected float defaultValue = -1;
    /**
     * 震动默认的X坐标
     */
    protected float defaultThumbX = 0;

    /**
     * Unfilled track color. In the section-mark bitmap its RGB is drawn opaque and its alpha is
     * applied afterwards as one mask.
     */
    public int trackColor;

    /**
     * Color of the filled part left of the thumb and of marks already passed; also the default
     * thumb color.
     */
    public int secondTrackColor;

    public int thumbColor;

    /**
     * Hue overlay on the track and thumb; while on, it replaces the thumb's center dot.
     */
    private boolean hsvEnabled = false;
    private RectF hsvRect = new RectF();
    private Bitmap hsvBitmap;
    private RectF destRect = new RectF();

    /**
     * Integer progress at the last periodic redraw. The initial -1000 is a value the first tick
     * will normally differ from, so that tick redraws.
     */
    private int lastProgress = -1000;



    public void setShowSectionMark(boolean showSectionMark) {
        this.showSectionMark = showSectionMark;
    }


    /**
     * Message 0 reschedules itself every 32 ms and invalidates only when getProgress() changed
     * since the last tick. startProgressUpdates starts the loop and stopProgressUpdates removes
     * the pending message, so the loop runs from touch-down until release.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                if (lastProgress != getProgress()) {
                    invalidate();
                    lastProgress = getProgress();
                }
                progressHandler.sendEmptyMessageDelayed(0, 32L);
            } else {
                super.dispatchMessage(msg);
            }
        }
    };

    protected boolean redrawFlag = false;
    /**
     * Finds the section whose span holds thumbX and moves the thumb to the nearer end of that
     * span. With trackStartX 20 and sectionPositions [0, 50, 100, 200], thumbX 95 stops the scan
     * at i 1 (start 70, width 50). 25 is at most half of 50, so it animates to 70, while thumbX 96
     * animates to 120. The last mark has no span after it, so its width is taken from the span
     * before it.
     */
    private void animateToNearestSection() {
        int currentSection=0;
        float startX = 0,width=0;
        for (int i = 0; i <= sectionCount; i++) {
            startX = trackStartX + sectionPositions[i];
            currentSection = i;
            if(i == sectionCount)
            {
                width = sectionPositions[i] - sectionPositions[i-1];
            }
            else
            {
                width = sectionPositions[i+1] - sectionPositions[i];
            }
            if(thumbX >= startX && thumbX - startX <= width)
            {
                break;
            }
        }
        // If thumbX, rounded half up to one decimal, equals the mark's x, the thumb counts as
        // already placed and the progress is only recomputed.
        boolean isJustOnTrackStart = BigDecimal.valueOf(thumbX).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() == startX;
        if (!isJustOnTrackStart) {
            ValueAnimator valueAnimator;
            if(thumbX - startX <= width/2.0f)
            {
                valueAnimator = ValueAnimator.ofFloat(thumbX, startX);
            }
            else
            {
                valueAnimator = ValueAnimator.ofFloat(thumbX, sectionPositions[currentSection + 1] + trackStartX);
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame moves thumbX, derives progressValue from it and reports a user
                    // change. The redraw is posted 32 ms later rather than at once.
                    thumbX = (float) animation.getAnimatedValue();
                    updateProgressFromThumb();
                    postInvalidateDelayed(32L);
                    if (progressListener != null) {
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
            });
            valueAnimator.setDuration(animDuration);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (progressListener != null) {
                        progressListener.onProgressFinished(getProgress(), getProgressFloat());
                    }
                }
            });
            valueAnimator.start();
            // touchingThumb is cleared as soon as the animation starts, not when it ends.
            touchingThumb = false;
            updateProgress = true;
        } else {
            updateProgressFromThumb();

            touchingThumb = false;
            updateProgress = true;
            invalidate();
        }

        // Without an animation the thumb already sits on a mark and it is sent here; a snap
        // animation sends it when it ends.
        if (isJustOnTrackStart && progressListener != null) {
            progressListener.onProgressFinished(getProgress(), getProgressFloat());
        }
    }

    /**
     * Completes a setGradient call made before measurement. Both drawing paths call it so the
     * shader exists before it is set on trackPaint.
     */
    private void applyPendingGradient() {
        if (pendingGradient && trackWidth > 0) {
            setGradient(true, gradientColors, gradientPositions);
            pendingGradient = false;
        }
    }

    /**
     * 是否开始拖动thumb
     */
    public boolean touchingThumb;

    public boolean touchingTrack;

    /**
     * 分段滑动模式下当前分段的进度值
     */
    public float sectionProgress;

    /**
     * 分段滑动模式下是否已从thumb处开始拖动
     */
    public boolean sectionSeekStarted;

    /**
     * 当前拖动位置所在section的增量
     */
    private float getCurrentSectionValue() {
        // Scans for the first section boundary above progressValue and returns the size of the
        // step that ends there. With sectionValues [0, 10, ..., 100] and minValue 0, progress 25
        // stops at index 3 and gives 30 - 20 = 10. Progress 100 runs off the end and is clamped to
        // the last step.
        int index = 0;
        while (index < sectionValues.length) {
            if ((minValue + sectionValues[index]) > progressValue) {
                break;
            }
            index += 1;
        }
        // 进度位于最大值时取最后一段
        if (index >= sectionValues.length) {
            index = sectionValues.length - 1;
        }
        // sectionValues[0] is always 0, so index 0 is reached only when progressValue is below
        // minValue; the first step is used then.
        if (index == 0) {
            return sectionValues[1] - sectionValues[0];
        }
        return sectionValues[index] - sectionValues[index - 1];
    }


    /**
     * 获取最小值字符串
     */
    private String getMinText() {
        // Whole-number ranges truncate toward zero, so 2.7 shows as "2"; float ranges round to one
        // decimal, so 2.75 shows as "2.8". getMaxText follows the same rule.
        return floatType ? formatValue(minValue) : String.valueOf((int) minValue);
    }



    /**
     * 获取最大值字符串
     */
    private String getMaxText() {
        return floatType ? formatValue(maxValue) : String.valueOf((int) maxValue);
    }

    /**
     * Enabling stores the colors and positions. Once the track is measured, it also builds a
     * shader spanning x trackLeftMargin to trackWidth and a color picker for the thumb; before
     * that it only sets pendingGradient and returns. Apart from that early return, lastBitmapWidth
     * is reset so the cached track bitmap is redrawn.
     */
    public void setGradient(boolean enable,int[] colors,float[]positions)
    {

        if (enable)
        {
            gradientEnabled = true;
            this.gradientColors = colors;
            this.gradientPositions=positions;
            if (trackWidth<=0){
                pendingGradient = true;
                return;
            }
            lastTrackWidth = trackWidth;
            gradientShader=new LinearGradient(trackLeftMargin, 0, trackWidth,  0, colors,positions, Shader.TileMode.CLAMP);
            gradientColorPicker = new ColorPickGradient(colors,positions);
        }
        else
        {
            gradientEnabled = false;
        }
        lastBitmapWidth = 0;
        postInvalidate();
    }
    /**
     * 更新Progress
     */
    protected void updateProgressFromThumb() {
        // Inverse of the plain track mapping: with trackStartX 20, trackWidth 200, range 100 and
        // minValue 0, thumbX 120 gives 50. Nothing is clamped here; the touch handlers clamp
        // thumbX to trackStartX..trackEndX first.
        progressValue = (thumbX - trackStartX) * range / (trackWidth) + minValue;

    }

    /**
     * 格式化值
     */
    protected String formatValue(float value) {
        return String.valueOf(roundProgress(value));
    }

    /**
     * 四舍五入
     */
    protected float roundProgress(float value) {
        // Widens the float to double and rounds half up to one decimal through BigDecimal, so 2.75
        // becomes 2.8. A float whose double form falls just below a half step rounds down.
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }



    /**
     * 生成track的底图
     */
    private void buildTrackBitmap() {

        // Rebuilds only when the view has a size and the bitmap is missing or was built at another
        // size.
        if (viewWidth != 0 && viewHeight != 0 && (trackBitmap == null  || lastBitmapWidth!=viewWidth || lastBitmapHeight!=viewHeight)) {

            lastBitmapWidth = viewWidth;
            lastBitmapHeight = viewHeight;
            final float baseYline = getBaseYline();
            trackBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(trackBitmap);

            Bitmap transBitmap = null;
            // Gradient tracks are painted through the shader. Otherwise the line and marks are
            // painted opaque and the color's alpha is applied afterwards, so overlapping line and
            // mark circles share one even translucency instead of stacking.
            if (gradientEnabled)
            {
                applyPendingGradient();
                trackPaint.setShader(gradientShader);
                trackPaint.setColor(toOpaqueColor(trackColor));
            }
            else
            {
                // Filled with black that carries only trackColor's alpha. Drawn last with
                // bitmapPaint's DST_IN mode, it scales every pixel already on the canvas by that
                // alpha.
                transBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas transCanvas = new Canvas(transBitmap);
                transCanvas.drawColor(toAlphaOnlyColor(trackColor));
                trackPaint.setColor(toOpaqueColor(trackColor));
                trackPaint.setStrokeWidth(trackSize);
            }
            // Mark outlines go down before the line so the line covers them where it crosses. The
            // filled mark circles drawn after the line then cover the line's outline inside each
            // mark.
            if (showSectionMark) {
                //有分段，要特殊绘制每个分段点上的圆点
                int drawCount = 0;
                while (drawCount <= sectionCount) {
                    // With showSectionBeginAndEnd off, marks 0 and sectionCount are skipped and
                    // only the inner marks are drawn. The same rule holds in the second pass and
                    // in drawSectionMarks.
                    if (!showSectionBeginAndEnd && (drawCount == 0 || drawCount == sectionCount)) {//不显示两边端点
                    } else {
                        drawSectionMarkStroke(trackStartX + sectionPositions[drawCount], baseYline, thumbRadius, canvas);
                    }
                    drawCount++;
                }
            }
            canvas.drawLine(trackStartX, baseYline, trackEndX, baseYline, trackPaint);
            drawStrokeLine(trackStartX, baseYline, trackEndX, baseYline, trackPaint.getStrokeWidth(), canvas, false);
            // The shader is cleared so the mark circles below, and any later drawing with
            // trackPaint, use plain colors.
            trackPaint.setShader(null);

            if (showSectionMark) {
                //有分段，要特殊绘制每个分段点上的圆点
                int drawCount = 0;
                while (drawCount <= sectionCount) {
                    if (!showSectionBeginAndEnd && (drawCount == 0 || drawCount == sectionCount)) {//不显示两边端点
                    } else {
                        canvas.drawCircle(trackStartX + sectionPositions[drawCount], baseYline, thumbRadius, trackPaint);
                    }
                    drawCount++;
                }
            }

            if (!gradientEnabled && transBitmap != null && !transBitmap.isRecycled())
            {
                canvas.drawBitmap(transBitmap,0,0,bitmapPaint);
            }
        }

    }

    /**
     * 开始定时刷新进度
     */
    private void startProgressUpdates() {
        // Removing pending messages first keeps a single loop running even if this is called again
        // during a gesture.
        invalidate();
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 32L);
    }

    /**
     * 停止定时刷新
     */
    private void stopProgressUpdates() {
        invalidate();
        progressHandler.removeMessages(0);
    }

    /**
     * 判断是否触摸到了Thumb
     */
    protected boolean isTouchOnThumb( MotionEvent event) {
        // Disabled views never report a hit. The hit circle is centered on the thumb position from
        // progressValue, using the plain track mapping rather than the inset mapping in onDraw.
        // Its radius, trackStartX - paddingLeft + 8 dp, equals the real thumb radius plus 8 dp: a
        // 14 px radius with 8 dp at 24 px gives 38 px.
        if (!isEnabled()) {
            return false;
        }
        //勾股定理计算两点之间距离，如果在判定半径内则判定Touch在Thumb上
        float thumbXRound = trackWidth / range * (progressValue - minValue) + trackStartX;
        float baseYline = getBaseYline();
        return ((event.getX() - thumbXRound) * (event.getX() - thumbXRound) +
                (event.getY() - baseYline) * (event.getY() - baseYline))
                <= ((trackStartX - getPaddingLeft() + BubbleUtils.dpToPx(8f)) * (trackStartX - getPaddingLeft() + BubbleUtils.dpToPx(8f)));
    }



    /**
     * Tests a band one real thumb radius above and below the center line. Horizontally it covers
     * everything between the paddings, including the thumb overhang past the track ends;
     * ACTION_DOWN clamps thumbX back into the track.
     */
    protected boolean isTouchOnTrack( MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float baseYline = getBaseYline();
        float realRadius = getRealThumbRadius();
        if (event.getY() < (baseYline - realRadius) || event.getY() > (baseYline + realRadius)) {
            return false;
        }
        return event.getX() >= getPaddingLeft() && event.getX() <= getMeasuredWidth() - getPaddingRight();
    }

    /**
     * 获取thumb的直径
     */
    public int getThumbDiameter() {
        // onMeasure also uses this as the view's measured height, so the height depends only on
        // thumb size and vertical padding.
        return getRealThumbRadius() * 2 + getPaddingTop() + getPaddingBottom();
    }

    /**
     * 获取track最左端的x坐标
     */
    public float getTrackStartX() {
        // Inset by the real thumb radius so a thumb at either end stays inside the padding; the
        // track margins do not shift it.
        return getPaddingLeft() + getRealThumbRadius();
    }

    /**
     * 获取track最右端x坐标
     */
    public float getTrackEndX() {
        return getMeasuredWidth() - getPaddingRight() - getRealThumbRadius();
    }


    /**
     * Draws a 3 dp wide, 8 dp tall pill at defaultThumbX. It uses trackColor while the thumb is
     * left of the pill and secondTrackColor once the thumb reaches it; a defaultValue of -1 means
     * no marker.
     */
    private void drawDefaultValueMark(Canvas canvas, float baseYline) {
        //如果默认值不为-1 则绘制默认值
        if (defaultValue == -1) {
            return;
        }
        trackPaint.setColor(thumbX < defaultThumbX ? trackColor : secondTrackColor);
        //默认值标记
        RectF leftBottomRect = new RectF(defaultThumbX - BubbleUtils.dpToPx(1.5f),
                baseYline - BubbleUtils.dpToPx(4),
                defaultThumbX + BubbleUtils.dpToPx(1.5f),
                baseYline + BubbleUtils.dpToPx(4));
        canvas.drawRoundRect(leftBottomRect, defaultThumbX, baseYline, trackPaint);
    }

    /**
     * 绘制track部分的线段
     */
    public void drawTrack(Canvas canvas, float baseYline) {


        //底边track
        if (gradientEnabled)
        {
            // Also reached when showSectionMark is off, so a deferred gradient is still applied on
            // this path.
            applyPendingGradient();
            trackPaint.setShader(gradientShader);
        }
        else
        {
            trackPaint.setColor(trackColor);
        }
        // Set on every call because drawSecondTrack leaves trackPaint at secondTrackSize.
        trackPaint.setStrokeWidth(trackSize);
        canvas.drawLine(trackStartX, baseYline, trackEndX, baseYline, trackPaint);
        trackPaint.setShader(null);
        // The outline is sized from the same paint's stroke width, so it fits around the line just
        // drawn.
        drawStrokeLine(trackStartX, baseYline, trackEndX, baseYline, trackPaint.getStrokeWidth(), canvas, false);


    }

    /**
     * track中心线的y坐标
     */
    public float getBaseYline() {
        // trackBottomY is thumbDiameter - paddingBottom, so this equals paddingTop plus the real
        // thumb radius: the vertical center of the thumb area.
        return trackBottomY - getRealThumbRadius();
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return progressListener;
    }

    /**
     * 获取进度
     */
    public int getProgress() {
        // Section mode snaps to the nearest section step counted from sectionProgress, half up,
        // without changing it. With sections of 10 and sectionProgress 20, progressValue 26 gives
        // 30 and 24 gives 20.
        if (seekBySection && sectionSeekStarted) {
            float currentSectionValue = getCurrentSectionValue();
            return Math.round(sectionProgress + Math.round((progressValue - sectionProgress) / currentSectionValue) * currentSectionValue);
        } else {
            return Math.round(progressValue);
        }
    }

    /**
     * 获取浮点类型进度
     */
    public float getProgressFloat() {
        // Unlike getProgress, this ignores section snapping and only rounds to one decimal.
        return roundProgress(progressValue);
    }

    /**
     * 获取真实的thumb半径
     */
    public int getRealThumbRadius() {
        // With a 12 px drag radius and a 1.5 px stroke this gives Math.round(13.5) = 14 px.
        return (enableDrawStroke || forceStroke) ? Math.round(thumbRadiusOnDragging + strokeWidth) : thumbRadiusOnDragging;
    }

    /**
     * 绘制圆点的描边
     */
    public void drawSectionMarkStroke(float x, float y, float radius, Canvas canvas) {
        // The ring is centered half a stroke outside radius. With strokePaint's width it covers
        // radius to radius + strokeWidth, just outside the filled circle.
        if(enableDrawStroke || forceStroke) {
            canvas.drawCircle(x, y, radius + strokeWidth / 2.0f, strokePaint);

        }
    }




    /**
     * Outlines a line of the given width. The rect grows by half the line width plus strokeWidth
     * across the line; with round caps it grows the same amount along the line and is drawn as a
     * rounded rect. A horizontal line from x 20 to 220 at y 30, width 4 and stroke 1.5, gives
     * (16.5, 26.5, 223.5, 33.5) with corner radius 2.75.
     */
    public void drawStrokeLine(float x0, float y0, float x1, float y1, float strokeWidthWidthLine, Canvas canvas, boolean isVerticle) {
        if(enableDrawStroke) {
            float width = strokeWidth;
            RectF rect = this.strokeRect;
            if (isVerticle) {
                rect.set(x0 - strokeWidthWidthLine / 2.0f - width, y0, x1 + strokeWidthWidthLine / 2.0f + width, y1);
            } else {
                rect.set(x0, y0 - strokeWidthWidthLine / 2.0f - width, x1, y1 + strokeWidthWidthLine / 2.0f + width);
            }
            if (trackPaint.getStrokeCap() == Paint.Cap.ROUND) {
                roundPath.reset();
                rect = this.strokeRect;
                float x = rect.left;
                if (isVerticle) {
                    rect.set(x, rect.top - strokeWidthWidthLine / 2.0f - width, rect.right, rect.bottom + strokeWidthWidthLine / 2.0f + width);
                } else {
                    rect.set(x - strokeWidthWidthLine / 2.0f - width, rect.top, rect.right + strokeWidthWidthLine / 2.0f + width, rect.bottom);
                }
                roundPath.addRoundRect(strokeRect, strokeWidthWidthLine / 2.0f + width / 2.0f, strokeWidthWidthLine / 2.0f + width / 2.0f, Path.Direction.CW);
                canvas.drawPath(roundPath, strokePaint);
            } else {
                canvas.drawRect(rect, strokePaint);

            }
        }

    }





    /**
     * Draws the cached track and marks, then repaints in secondTrackColor each shown mark at or
     * left of the progress x. That x comes from progressValue with the plain track mapping. Until
     * BitmapUtils accepts trackBitmap, nothing of the track is drawn.
     */
    public void drawSectionMarks(Canvas canvas, float baseYline) {
        if (!showSectionMark || !BitmapUtils.isAvailable(trackBitmap)) {
            return;
        }
        canvas.drawBitmap(trackBitmap, 0f, 0, null);

        // With the second track hidden, passed marks keep the base color.
        if (!secondTrackVisible) {
            return;
        }

        float radius = thumbRadius;
        float second_width = (trackWidth) / range * Math.abs(progressValue - minValue);
        float current_x = trackStartX+second_width;
        int drawCount = 0;
        while (drawCount <= sectionCount) {
            if (!showSectionBeginAndEnd && (drawCount == 0 || drawCount == sectionCount)) {//不显示两边端点
            } else {
                float drawX = trackStartX + sectionPositions[drawCount];
                if (drawX <= current_x) {
                    trackPaint.setColor(secondTrackColor);
                    canvas.drawCircle(drawX, baseYline, radius, trackPaint);
                }
            }
            drawCount++;
        }

    }




    /**
     * Hook called last in onDraw, after the thumb, so subclasses can paint on top; empty here.
     */
    public void drawExtra(Canvas canvas)
    {

    }
    /**
     * 绘制thumb左侧的进度track
     */
    public void drawSecondTrack(Canvas canvas, float baseYline) {
        if (!secondTrackVisible) {
            return;
        }

        trackPaint.setColor(secondTrackColor);
        // The filled part ends at thumbX as onDraw just recomputed it, so it always meets the
        // thumb center.
        trackPaint.setStrokeWidth(secondTrackSize);
        canvas.drawLine(trackStartX, baseYline, thumbX, baseYline, trackPaint);

    }



    public void setSecondTrackVisible(boolean visible) {
        // A redraw is posted only when the value actually changes.
        if (visible != secondTrackVisible) {
            secondTrackVisible = visible;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilds the gradient shader whenever trackWidth has changed since the last build, such
        // as after a resize.
        if (lastTrackWidth != trackWidth){
            lastTrackWidth = trackWidth;
            if (gradientEnabled && gradientColors != null && gradientPositions != null) {
                gradientShader=new LinearGradient(trackLeftMargin, 0, trackWidth,  0, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
            }

        }
        final float baseYline = getBaseYline();
        // Must run before drawSectionMarks, which draws nothing until trackBitmap exists.
        buildTrackBitmap();
        if (showSectionMark) {
            drawSectionMarks(canvas, baseYline);
        } else {
            drawTrack(canvas, baseYline);
        }

        //计算thumb的x坐标
        int draggingStrokePadding = thumbRadiusOnDragging - trackSize;
        // Maps progress onto a track shortened by the drag radius minus trackSize at each end.
        // With trackSize 4, drag radius 12, trackWidth 200, range 100, trackStartX 20 and progress
        // 50: (200 - 16) / 100 * 50 + 20 + 8 = 120. Any thumbX set by touch is replaced here on
        // each draw.
        thumbX = (trackWidth - 2 * draggingStrokePadding) / range * (progressValue - minValue) + trackStartX + draggingStrokePadding;
        if (needVibrateDraw) {
            drawDefaultValueMark(canvas, baseYline);
        }

        //绘制滑动过去的进度线
        drawSecondTrack(canvas, baseYline);

        //画滑块
        trackPaint.setColor(gradientThumbEnabled && gradientShader != null ? gradientColorPicker.colorAt((getProgress() - minValue) / range) : thumbColor);
        // Thumb layers in order: filled circle, optional hue overlay over what is already drawn,
        // outline ring, then the center dot unless the hue overlay or forceStroke is on.
        canvas.drawCircle(thumbX, baseYline, thumbRadiusOnDragging, trackPaint);
        if (hsvEnabled) {
            drawHsvBitmap(canvas);
        }


        drawSectionMarkStroke(thumbX, baseYline, thumbRadiusOnDragging, canvas);

        if (!hsvEnabled && !forceStroke) {
            trackPaint.setColor(centerColor);
            canvas.drawCircle(thumbX, baseYline, centerRadius, trackPaint);
        }

        drawExtra(canvas);

        // In the layout editor, the finished drawing is covered with opaque white.
        if (isInEditMode()) {
            canvas.drawARGB(255, 255, 255, 255);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the layout's spec and height is forced to the thumb diameter. Track
        // geometry, section offsets, the hue bitmap and defaultThumbX all derive from the measured
        // width here, so changes to sections or sizes need a new layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int thumbDiameter = getThumbDiameter();

        final int measureWidth = View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int measuredHeight = thumbDiameter;

        setMeasuredDimension(measureWidth, measuredHeight);
        //track最左端x坐标
        trackStartX = getTrackStartX();
        trackEndX = getTrackEndX();
        thumbMinY = getPaddingTop() + getRealThumbRadius();
        trackBottomY = thumbDiameter - getPaddingBottom();
        trackWidth = trackEndX - trackStartX;
        //初始化每个Section对应的底部Track的坐标集合
        sectionPositions = new float[sectionValues.length];
        sectionPositions[0] = 0;
        sectionPositions[sectionPositions.length - 1] = trackWidth;
        for (int i = 1; i < sectionPositions.length; i++) {
            sectionPositions[i] = trackWidth * (sectionValues[i] / (maxValue - minValue));
        }
        buildHsvBitmap();
        if (defaultValue != -1) {//如果defaultValue  = -1 则不绘制
            // Same plain mapping as updateProgressFromThumb, run the other way: defaultValue 30 on
            // a 200 px track starting at 20 with range 100 gives 80.
            defaultThumbX = trackStartX + trackWidth * (defaultValue - minValue) / range;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState carries the progress; the wrapped parent state is
        // taken out before it is passed on.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progressValue = bundle.getFloat("progress");
            super.onRestoreInstanceState(bundle.getParcelable("save_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the parent's state so progressValue is saved alongside it.
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        bundle.putFloat("progress", progressValue);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recording the old size as the last bitmap size makes buildTrackBitmap rebuild on the
        // next draw whenever the size really changed.
        lastBitmapWidth = oldw;
        lastBitmapHeight = oldh;
        viewWidth = w;
        viewHeight = h;

        // The layout request is posted, not made during the size change, so onMeasure reruns
        // afterwards and recomputes the track geometry.
        post(this::requestLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both tests use the thumb's position before this touch; a thumb hit takes
                // priority over a tap on the track.
                touchingThumb = isTouchOnThumb(event);
                touchingTrack = isTouchOnTrack(event);

                if (touchingThumb) {
                    // In section mode, the first grab on the thumb turns on snapping in
                    // getProgress.
                    if (seekBySection && !sectionSeekStarted) {
                        sectionSeekStarted = true;
                    }
                    startProgressUpdates();
                } else if(touchToSeek && touchingTrack)
                {
                    // A tap on the track jumps the thumb there, clamped to the track ends, and
                    // from then on it is dragged like a thumb grab.
                    thumbX = event.getX();
                    if (thumbX < trackStartX) {
                        thumbX = trackStartX;
                    }

                    if (thumbX > trackEndX) {
                        thumbX = trackEndX;
                    }
                    this.updateProgressFromThumb();
                    touchingThumb = true;
                    startProgressUpdates();
                }
                //用于记录在屏幕上的x坐标与圆心x坐标的偏移
                touchOffset = thumbX - event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingThumb) {
                    thumbX = event.getX() + touchOffset;
                    if (thumbX < trackStartX) {
                        thumbX = trackStartX;
                    }

                    if (thumbX > trackEndX) {
                        thumbX = trackEndX;
                    }
                    boolean changed;
                    // Integer mode reports only when the rounded progress changes, while float
                    // mode reports every move. updateProgressFromThumb runs again below with the
                    // same thumbX, so the value is unchanged.
                    if (!floatType) {
                        int preProgress = getProgress();
                        updateProgressFromThumb();
                        changed = preProgress != getProgress();
                    } else {
                        changed = true;
                    }
                    updateProgressFromThumb();

                    if (changed && progressListener != null) {
                        // The vibration logic skips defaultValue -1 (meaning none), 0 and 100.
                        if (needVibrate && defaultValue != -1.0f && defaultValue != 0 && defaultValue != 100) {
                            if(ConfigHelper.INSTANCE.isDebug()) {
                                Debug.debug(logTag, "ProgressFloat:" + getProgressFloat() + " Progress:" + getProgress() + " defaultValue:" + defaultValue);
                            }
                            final int progress = getProgress();
                            // Matches when either the one-decimal progress or the integer progress
                            // equals defaultValue.
                            boolean needVibrateNow = getProgressFloat() == defaultValue || getProgress() == defaultValue;
                            if (autoSectionMarkOffset != -1 && progress >= defaultValue - autoSectionMarkOffset
                                    && progress <= defaultValue + autoSectionMarkOffset) {
                                progressValue = defaultValue;
                                needVibrateNow =  true;
                            }
                            if (needVibrateNow) {
                                VibratorUtils.vibrate();
                            }
                        }
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // In snap mode, a release always animates to a mark and reports
                // onProgressReleased, whether or not this gesture grabbed the thumb. When an
                // animation starts, the released value is from before the snap, and the snapped
                // value arrives later through onProgressFinished.
                if (autoAdjustSectionMark) {
                    if (touchToSeek) {
                        updateProgress = false;
                    }
                    animateToNearestSection();
                    stopProgressUpdates();
                    if (progressListener != null) {
                        progressListener.onProgressReleased(getProgress(), getProgressFloat());
                    }
                }
                else
                {
                    // Without snapping, a final onProgressChanged and then onProgressReleased are
                    // sent only for gestures that hit the thumb or the track.
                    if (touchingThumb || touchingTrack) {
                        touchingThumb = false;
                        touchingTrack = false;
                        stopProgressUpdates();
                        if (progressListener != null) {
                            progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                        }
                        if (progressListener != null) {
                            progressListener.onProgressReleased(getProgress(), getProgressFloat());
                        }
                    }
                }


                break;
        }

        // Returning true keeps the rest of the gesture coming to this view while the thumb is
        // held, and for every touch when touchToSeek is on.
        return touchingThumb || touchToSeek || super.onTouchEvent(event);
    }

    public OnProgressChangedListener progressListener;

    public void setAutoAdjustSectionMark(boolean autoAdjustSectionMark) {
        this.autoAdjustSectionMark = autoAdjustSectionMark;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
        invalidate();
    }

    public void setDefaultValue(float defaultValue) {
        // defaultThumbX is recomputed only in onMeasure, so the marker moves on the next layout.
        this.defaultValue = defaultValue;
    }

    public void setEnableGradientThumb(boolean enable)
    {
        // Takes effect on the next draw, but only once setGradient has built a shader.
        gradientThumbEnabled = enable;
    }

    public void setHSVColor(boolean enable) {
        if (hsvEnabled == enable)
            return;
        // Builds the hue bitmap now if the track is already measured; otherwise onMeasure builds
        // it. Disabling keeps the bitmap but stops drawing it.
        hsvEnabled = enable;
        buildHsvBitmap();
    }

    public void setNeedVibrate(boolean needVibrate) {
        this.needVibrate = needVibrate;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }


    public void setProgress(float progress) {
        // Stores the value without clamping it to the range, then reports a non-user change
        // followed by onProgressFinished.
        this.progressValue = progress;
        if (progressListener != null) {
            progressListener.onProgressChanged(false, getProgress(), getProgressFloat());
            progressListener.onProgressFinished(getProgress(), getProgressFloat());
        }
        invalidate();
    }

    public void setProgressNoListener(float progress)
    {
        // Skips the redraw when the value is unchanged; the listener is never notified.
        if (this.progressValue == progress)
        {
            return;
        }
        this.progressValue = progress;
        invalidate();
    }
    /**
     * 设置第二条track 底部track的大小
     */
    public void setSecondTrackSize(int secondTrackSize) {
        this.secondTrackSize = secondTrackSize;
    }

    public void setSectionDictStr(String sections)
    {
        sectionArray = sections;
        // Setting sectionCount to 0 makes initSections parse the string, or fall back to 10 equal
        // sections when it is empty or fails to parse. The cached bitmap is dropped, and a layout
        // is requested so onMeasure rebuilds sectionPositions at the new length.
        sectionCount = 0;
        initSections();
        BitmapUtils.recycle(trackBitmap);
        trackBitmap = null;
        requestLayout();

    }

    /**
     * track左边距
     */
    public void setTrackLeftMargin(int trackLeftMargin) {
        this.trackLeftMargin = trackLeftMargin;
        invalidate();
    }

    public void setTrackColor(int trackColor)
    {
        this.trackColor = trackColor;
        // Setting lastBitmapWidth to 0 makes the cached bitmap rebuild with the new color when it
        // is next drawn.
        lastBitmapWidth = 0;
    }

    /**
     * track右边距
     */
    public void setTrackRightMargin(int trackRightMargin) {
        this.trackRightMargin = trackRightMargin;
        invalidate();
    }

    /**
     * 设置底部track的高度
     */
    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
    }
    /**
     * 初始化节点相关
     */
    protected void initSections() {

        // Normalises the range: equal bounds become 0..100, reversed bounds are swapped, and
        // progress is clamped into the result.
        if (minValue == maxValue) {
            minValue = 0;
            maxValue = 100;
        }

        if (minValue > maxValue) {
            float max = maxValue;
            maxValue = minValue;
            minValue = max;
        }

        if (progressValue < minValue) {
            progressValue = minValue;
        }

        if (progressValue > maxValue) {
            progressValue = maxValue;
        }

        // Size rules: the filled track is at least as thick as the base track, and both thumb
        // radii exceed it. For example, trackSize 6 with secondTrackSize 4 raises secondTrackSize
        // to 6 px plus 2 dp.
        if (secondTrackSize < trackSize) {
            secondTrackSize = trackSize + BubbleUtils.dpToPx(2f);
        }

        if (thumbRadius <= secondTrackSize) {
            thumbRadius = secondTrackSize + BubbleUtils.dpToPx(2f);
        }

        if (thumbRadiusOnDragging <= secondTrackSize) {
            thumbRadiusOnDragging = secondTrackSize * 2;
        }

        boolean arrayUse = false;
        // Fractions become offsets from minValue, with 0 and the full range added at the ends:
        // "0.25,0.5" over range 100 gives [0, 25, 50, 100] and sectionCount 3. A parse failure
        // falls back to 10 equal sections.
        if (sectionCount <= 0) {
            if (TextUtils.isEmpty(sectionArray)) {
                sectionCount = 10;
            } else {
                try {
                    // 数组
                    String[] sectionTextArray = sectionArray.split(",");
                    sectionValues = new float[sectionTextArray.length + 2];
                    sectionValues[0] = 0;
                    sectionValues[sectionValues.length - 1] = maxValue - minValue;
                    for (int i = 1; i <= sectionTextArray.length; i++) {
                        sectionValues[i] = Float.valueOf(sectionTextArray[i - 1]) * (maxValue - minValue);
                    }
                    sectionCount = sectionTextArray.length + 1;
                    arrayUse = true;
                } catch (Exception e) {
                    sectionCount = 10;
                    Log.w(logTag, e);
                }
            }
        }


        if (!arrayUse) {
            // Equal sections: sectionCount 4 over range 100 gives [0, 25, 50, 75, 100].
            sectionValues = new float[sectionCount + 1];
            sectionValues[0] = 0;
            sectionValues[sectionValues.length - 1] = maxValue - minValue;
            for (int i = 1; i <= sectionCount; i++) {
                sectionValues[i] = (maxValue - minValue) / sectionCount * i;
            }
        }

        range = this.maxValue - this.minValue;
        //分段的时候
        if ((range / sectionCount) < 1) {
            floatType = true;
        }
        //浮点类型需要显示进度值
        if (floatType) {
            showProgressInFloat = true;
        }

        // Snapping needs visible marks. The seekBySection block below turns both on again when
        // section mode is set.
        if (autoAdjustSectionMark && !showSectionMark) {
            autoAdjustSectionMark = false;
        }

        //分段滑动的时候需要重新设置每段区域的起始偏移量
        if (seekBySection) {
            // sectionProgress is the base that getProgress snaps from. It is minValue when
            // progress starts at the minimum, otherwise one section above it. Section mode also
            // turns off tap-to-seek.
            sectionProgress = minValue;
            if (progressValue != minValue) {
                sectionProgress = sectionValues[1] + minValue;
            }
            showSectionMark = true;
            autoAdjustSectionMark = true;
            touchToSeek = false;
        }
    }

    public void buildHsvBitmap() {
        // The hue strip spans the track's length and twice the drag radius in height, centered on
        // the center line. Once created, the bitmap is kept, and later calls only move hsvRect.
        // The hue advances one step per pixel column: a 300 px strip moves 1.2 degrees per column,
        // starting from red at the left.
        if (!hsvEnabled || trackWidth <= 0)
            return;
        float baseYline = getBaseYline();
        //HSV区域高度为thumbRadiusOnDragging的两倍
        if (hsvRect.left != trackStartX || hsvRect.right != trackEndX || hsvRect.top != baseYline - thumbRadiusOnDragging || hsvRect.bottom != baseYline + thumbRadiusOnDragging) {
            int radius = thumbRadiusOnDragging;
            hsvRect.set(trackStartX, baseYline - radius, trackEndX, baseYline + radius);
        }
        if (hsvBitmap == null) {
            hsvBitmap = Bitmap.createBitmap((int) hsvRect.width(), (int) hsvRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(hsvBitmap);
            // 绘制HSV颜色渐变
            int steps = (int) (hsvRect.width() + 0.5f);
            float hueSteps = 360.0f / steps;
            int[] colors = new int[steps];
            float hue = 0.0f;
            for (int i = 0; i < steps; ++i) {
                float[] hsv = new float[]{hue, 1.0f, 1.0f}; // 饱和度和亮度固定，只改变色调
                colors[i] = Color.HSVToColor(hsv);
                hue += hueSteps;
            }
            Paint paint = new Paint();
            // Stroke width 0 draws one-pixel hairlines, one per column.
            paint.setStrokeWidth(0);
            for (int i = 0; i < colors.length; ++i) {
                paint.setColor(colors[i]);
                float pos = i;
                canvas.drawLine(pos, 0, pos, hsvRect.height(), paint);
            }

        }
    }

    /**
     * SRC_IN keeps the hue only where the canvas already has pixels, so it tints the track and
     * thumb rather than filling its rectangle. The destination grows on each side by the larger of
     * half the track width and the drag radius, plus half a pixel. The mode then goes back to
     * DST_IN, which buildTrackBitmap relies on for its alpha mask.
     */
    private void drawHsvBitmap(Canvas canvas) {
        if (hsvEnabled && hsvBitmap != null && !hsvBitmap.isRecycled()) {
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            float left = hsvRect.left - 0.5f - Math.max(trackSize / 2, thumbRadiusOnDragging), right = hsvRect.right + 0.5f + Math.max(trackSize / 2, thumbRadiusOnDragging);
            destRect.set(left, hsvRect.top, right, hsvRect.bottom);
            canvas.drawBitmap(hsvBitmap, null, destRect, bitmapPaint);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    private int toOpaqueColor(int color)
    {
        // Keeps the RGB and forces full alpha: 0x809292D4 becomes 0xFF9292D4.
        return Color.argb(255,Color.red(color),Color.green(color),Color.blue(color));
    }

    private int toAlphaOnlyColor(int color)
    {
        // Keeps only the alpha on black: 0x809292D4 becomes 0x80000000, the mask color
        // buildTrackBitmap draws with DST_IN.
        int value = Color.alpha(color);
        Log.d(logTag, "getOnlyAlphaEmptyColor: " + value);
        return Color.argb(value,0,0,0);
    }
    public BaseSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        // Order matters. initView runs before any attribute is read, readExtraAttrs gets the
        // TypedArray before it is recycled, bitmapPaint needs trackSize from the attributes, and
        // initSections runs last to fix up the values read.
        initView();

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);

        minValue = array.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        maxValue = array.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        progressValue = array.getFloat(R.styleable.BubbleSeekBar_bsb_progress, minValue);


        trackLeftMargin = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_left_margin, 0);
        trackRightMargin = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_right_margin, 0);
        floatType = array.getBoolean(R.styleable.BubbleSeekBar_bsb_is_float_type, false);

        // Size defaults cascade: track 2 dp, filled track 1 dp thicker, thumb radius 2 dp larger
        // than that, drag radius twice the filled track, and center dot half the drag radius.
        trackSize = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_size, BubbleUtils.dpToPx(2));
        secondTrackSize = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_second_track_size, trackSize + BubbleUtils.dpToPx(1f));
        thumbRadius = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_radius, secondTrackSize + BubbleUtils.dpToPx(2f));
        thumbRadiusOnDragging = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_radius_on_dragging, 2 * secondTrackSize);
        centerRadius = array.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_center_ratio,  thumbRadiusOnDragging / 2);
        centerColor = array.getColor(R.styleable.BubbleSeekBar_bsb_center_color, ContextCompat.getColor(this.getContext(), R.color.white));
        sectionCount = array.getInteger(R.styleable.BubbleSeekBar_bsb_section_count, 10);
        sectionArray = array.getString(R.styleable.BubbleSeekBar_bsb_section_array);
        showSectionBeginAndEnd = array.getBoolean(R.styleable.BubbleSeekBar_bsb_show_section_begin_and,true);

        trackColor = array.getColor(R.styleable.BubbleSeekBar_bsb_track_color,ContextCompat.getColor(this.getContext(), R.color.color_9292d4));
        secondTrackColor = array.getColor(R.styleable.BubbleSeekBar_bsb_second_track_color,ContextCompat.getColor(this.getContext(), R.color.color_272828));
        thumbColor = array.getColor(R.styleable.BubbleSeekBar_bsb_thumb_color,secondTrackColor);

        seekBySection = array.getBoolean(R.styleable.BubbleSeekBar_bsb_seek_by_section, false);
        showSectionMark = array.getBoolean(R.styleable.BubbleSeekBar_bsb_show_section_mark, false);
        autoAdjustSectionMark = array.getBoolean(R.styleable.BubbleSeekBar_bsb_auto_adjust_section_mark, false);
        showProgressInFloat = array.getBoolean(R.styleable.BubbleSeekBar_bsb_show_progress_in_float, false);
        final int duration = array.getInteger(R.styleable.BubbleSeekBar_bsb_anim_duration, -1);
        // A missing or negative duration becomes 200 ms.
        animDuration = duration < 0 ? 200 : duration;
        touchToSeek = array.getBoolean(R.styleable.BubbleSeekBar_bsb_touch_to_seek, false);
        enableDrawStroke = array.getBoolean(R.styleable.BubbleSeekBar_bsb_enable_draw_stroke,true);
        showPlusMinus = array.getBoolean(R.styleable.BubbleSeekBar_bsb_show_plus_minus, true);
        needVibrate = array.getBoolean(R.styleable.BubbleSeekBar_bsb_need_vibrate, false);
        needVibrateDraw = array.getBoolean(R.styleable.BubbleSeekBar_bsb_need_vibrate_draw, true);
        defaultValue = array.getFloat(R.styleable.BubbleSeekBar_bsb_default_value, -1.0f);
        thumbBold = array.getBoolean(R.styleable.BubbleSeekBar_bsb_thumb_bold, true);
        autoSectionMarkOffset = array.getInt(R.styleable.BubbleSeekBar_bsb_auto_section_mark_offset, -1);
        readExtraAttrs(array);
        array.recycle();

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        // Round caps also make drawStrokeLine outline the track as a rounded rect.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        //文字水平居中对齐
        trackPaint.setTextAlign(Paint.Align.CENTER);
        //加粗
        trackPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        roundPath = new Path();
        strokeRect = new RectF();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStrokeWidth(trackSize);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // DST_IN lets buildTrackBitmap use this paint as an alpha mask.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        initSections();


        // A software layer gives the view its own offscreen bitmap, so the PorterDuff modes used
        // while drawing act on this view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 初始化一些View的属性
     * 在 BaseSeekBar 构造方法开始时调用
     */
    public void initView() {
    }

    /**
     * 供子类读取扩展属性
     */
    public void readExtraAttrs( TypedArray array) {
    }

    /**
     * During a drag, onProgressChanged is sent on each change and onProgressReleased on lift.
     * onProgressFinished is sent when a value settles: on setProgress, at the end of a snap, or
     * when the thumb was already on a mark. onExtraEvent and onTouchDisabled default to doing
     * nothing and are not called in this class.
     */
    public interface OnProgressChangedListener {
        /**
         * seekbar松开的时候调用
         */
        void onProgressReleased(int progress, float progressFloat);
        /**
         * seekbar已经停止滑动的时候调用
         */

        void onProgressFinished(int progress, float progressFloat);

        /**
         * 当seekbar滑动调用
         */
        void onProgressChanged(boolean fromUser, int progress, float progressFloat);

        default void onExtraEvent() {
        }

        /**
         * 不可用时被触摸
         */
        default void onTouchDisabled() {
        }
    }

    /**
     * Lets a listener override only the callbacks it needs; every callback it leaves alone does
     * nothing.
     */
    public abstract static class AbsOnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressReleased(int progress, float progressFloat) {
        }

        @Override
        public void onProgressFinished(int progress, float progressFloat) {
        }

        @Override
        public void onProgressChanged(boolean fromUser, int progress, float progressFloat) {
        }
    }
}
