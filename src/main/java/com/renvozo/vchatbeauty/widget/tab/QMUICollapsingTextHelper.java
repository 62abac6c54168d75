/*
 * Draws one line of text whose position, size, colour and typeface follow a fraction from 0
 * (collapsed) to 1 (expanded). Callers supply bounds, sizes, gravities, colours and text.
 * recalculate measures the ellipsized text at both end sizes and derives each end's left edge and
 * baseline from its gravity. setExpandedFraction then interpolates position and colour, and
 * drawText paints with the resulting paint state. Text is laid out only at one of the two end
 * sizes, and in-between sizes come from scaling the canvas. Setters taking shouldRecalculate only
 * recompute once the host view has a non-zero size.
 */
package com.renvozo.vchatbeauty.widget.tab;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import com.renvozo.vchatbeauty.widget.round.CommonUtilKt;

public class QMUICollapsingTextHelper {

    /**
     * Shared mutable state: each calculation rewrites its size, typeface and colour, and drawText
     * uses whatever the last calculation left.
     */
    private final TextPaint textPaint;
    private final View view;

    /**
     * Set when either bounds rect changes. It forces the next calculateDisplayText to re-ellipsize
     * even if the size is unchanged.
     */
    private boolean needsRecalculate;

    private float expandedFraction;
    private float currentTextSize;

    private Typeface currentTypeface;
    private Typeface collapsedTypeface;
    private Typeface expandedTypeface;

    /**
     * These defaults are replaced by defaultFontSize in the constructor.
     */
    private float collapsedTextSize = 15;
    private float expandedTextSize = 15;
    private int collapsedGravity = Gravity.CENTER_VERTICAL;
    private int expandedGravity = Gravity.CENTER_VERTICAL;

    private CharSequence text;
    private CharSequence displayText;
    private boolean isRtl;
    private Bitmap bitmap;

    private ColorStateList expandedColorList;
    private ColorStateList collapsedColorList;

    private final Rect expandedBounds;
    private final Rect collapsedBounds;
    private final RectF currentBounds;
    /**
     * Each top value is a text baseline y, not a rect edge.
     */
    private float expandedLeft;
    private float collapsedLeft;
    private float expandedTop;
    private float collapsedTop;
    private float expandedWidth;
    private float collapsedWidth;
    private float expandedHeight;
    private float collapsedHeight;

    private float currentX;
    private float currentY;
    /**
     * Canvas scale drawText applies around the text origin. Example: collapsed size 15 and current
     * size 18 give 1.2.
     */
    private float scale;
    /**
     * With the default 0, the collapsed typeface is chosen only at fraction 0 and the expanded one
     * only at 1. In between, whichever typeface was chosen last remains.
     */
    private float typefaceSwitchThreshold;
    private boolean canDraw;

    /**
     * Tolerance of 0.001 absorbs float error when matching an interpolated size to an end size.
     */
    private static boolean isNearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.001f;
    }

    public QMUICollapsingTextHelper(View view, float defaultFontSize) {
        this.view = view;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        collapsedTextSize = defaultFontSize;
        expandedTextSize = defaultFontSize;
        expandedBounds = new Rect();
        collapsedBounds = new Rect();
        currentBounds = new RectF();
    }

    /**
     * The first strong directional character decides. With none, the view's layout direction
     * decides.
     */
    private boolean isRtlText(CharSequence text) {
        boolean isRtlLayout = ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        final TextDirectionHeuristicCompat defaultTextDirectionHeuristicCompat = isRtlLayout ?
                TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
        return defaultTextDirectionHeuristicCompat.isRtl(text, 0, text.length());
    }

    private void calculateOffsets(final float fraction) {
        calculateCurrentBounds(fraction);
        // currentY interpolates baselines, so the text glides between the two computed baselines.
        currentX = lerp(collapsedLeft, expandedLeft, fraction);
        currentY = lerp(collapsedTop, expandedTop, fraction);

        calculateTextAt(lerp(collapsedTextSize, expandedTextSize, fraction));
        // Lists are compared by reference. Distinct lists have their default colours mixed by
        // CommonUtilKt.computeColor at the fraction; the same list uses its default colour at
        // every fraction.
        if (collapsedColorList != expandedColorList) {
            textPaint.setColor(CommonUtilKt.computeColor(getCollapsedColor(), getExpandedColor(), fraction));
        } else {
            textPaint.setColor(getCollapsedColor());
        }
        ViewCompat.postInvalidateOnAnimation(view);
    }

    private void calculateDisplayText(final float size) {
        if (text == null) return;
        // textWidth starts as the expanded bounds' width; textHeight holds the collapsed bounds'
        // width.
        float textWidth = expandedBounds.width();
        float textHeight = collapsedBounds.width();
        boolean updateText = false;
        if (expandedFraction <= typefaceSwitchThreshold) {
            if (currentTypeface != collapsedTypeface) {
                currentTypeface = collapsedTypeface;
                updateText = true;
            }
        } else if (expandedFraction >= 1.0f - typefaceSwitchThreshold) {
            if (currentTypeface != expandedTypeface) {
                currentTypeface = expandedTypeface;
                updateText = true;
            }
        }

        float targetTextSize;
        // Only a size matching the expanded size is laid out at that size. Every other size is
        // laid out at the collapsed size and scaled, with scale = size / collapsed size.
        if (isNearlyEqual(size, expandedTextSize)) {
            targetTextSize = expandedTextSize;
            scale = 1f;
        } else {
            targetTextSize = collapsedTextSize;
            if (isNearlyEqual(size, collapsedTextSize)) {
                scale = 1f;
            } else {
                scale = size / collapsedTextSize;
            }
            // Fits the collapsed-size layout so that it still fits once scaled up. Example:
            // expanded 20, collapsed 15 gives a ratio of 1.333. With a collapsed width of 300,
            // maxWidth is 400. An expanded width of 350 is below 400, so the width becomes
            // min(262.5, 300) = 262.5. An expanded width of 500 would give 300.
            float availableWidth = expandedTextSize / collapsedTextSize;
            float maxWidth = (textHeight * availableWidth);
            if (maxWidth > textWidth) {
                textWidth = Math.min(textWidth / availableWidth, textHeight);
            } else {
                textWidth = textHeight;
            }
        }

        // With a zero or negative width, the size is not committed and needsRecalculate stays set
        // for a later call.
        if (textWidth > 0) {
            updateText = (currentTextSize != targetTextSize) || needsRecalculate || updateText;
            currentTextSize = targetTextSize;
            needsRecalculate = false;
        }

        if (displayText == null || updateText) {
            textPaint.setTextSize(currentTextSize);
            textPaint.setTypeface(currentTypeface);
            // Linear text is enabled whenever the canvas will be scaled.
            textPaint.setLinearText(scale != 1f);

            // If we don't currently have text to draw, or the text size has changed, ellipsize...
            final CharSequence text = TextUtils.ellipsize(this.text, textPaint,
                    textWidth, TextUtils.TruncateAt.END);
            // Direction is recomputed only when the ellipsized text actually changes.
            if (!TextUtils.equals(text, displayText)) {
                displayText = text;
                isRtl = isRtlText(text);
            }
        }
    }

    private void clearBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @ColorInt
    private int getCollapsedColor() {
        // A missing list yields colour 0, fully transparent.
        return collapsedColorList == null ? 0 : collapsedColorList.getDefaultColor();
    }

    @ColorInt
    private int getExpandedColor() {
        return expandedColorList == null ? 0 : expandedColorList.getDefaultColor();
    }

    private void calculateCurrentBounds(float fraction) {
        currentBounds.left = lerp(collapsedBounds.left, expandedBounds.left, fraction);
        // top interpolates baselines rather than the rects' top edges.
        currentBounds.top = lerp(collapsedTop, expandedTop, fraction);
        currentBounds.right = lerp(collapsedBounds.right, expandedBounds.right, fraction);
        currentBounds.bottom = lerp(collapsedBounds.bottom, expandedBounds.bottom, fraction);
    }


    /**
     * Example: lerp(10, 30, 0.25) = 10 + 0.25 * 20 = 15.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }

    private static boolean isRectEqual(Rect rect, int left, int top, int right, int bottom) {
        return rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom;
    }

    private void calculateTextAt(float size) {
        calculateDisplayText(size);
        ViewCompat.postInvalidateOnAnimation(view);
    }

    public void setColors(ColorStateList collapsedColorStateList,
                          ColorStateList expandedColorStateList, boolean shouldRecalculate) {
        // Changes are detected by reference. Without shouldRecalculate, new colours apply only at
        // the next recalculation or offset update.
        if (collapsedColorList != collapsedColorStateList || expandedColorList != expandedColorStateList) {
            collapsedColorList = collapsedColorStateList;
            expandedColorList = expandedColorStateList;
            if (shouldRecalculate) recalculateIfSized();
        }
    }

    /**
     * The expanded size comes first in the parameter list.
     */
    public void setTextSizes(float newExpantedTextSize, float newCollapsedTextSize, boolean shouldRecalculate) {
        if (this.collapsedTextSize != newCollapsedTextSize || this.expandedTextSize != newExpantedTextSize) {
            this.collapsedTextSize = newCollapsedTextSize;
            this.expandedTextSize = newExpantedTextSize;
            if (shouldRecalculate) recalculateIfSized();
        }
    }

    public void setTypefaces(Typeface collapsed, Typeface expanded, boolean shouldRecalculate) {
        if (this.collapsedTypeface != collapsed || this.expandedTypeface != expanded) {
            this.collapsedTypeface = collapsed;
            this.expandedTypeface = expanded;
            if (shouldRecalculate) recalculateIfSized();
        }
    }

    public void setTypefaceThreshold(float threshold) {
        typefaceSwitchThreshold = threshold;
    }

    public void recalculate() {
        float inputExpandedTextSize;
        // The current size is saved because the two measuring passes below overwrite the paint.
        // The final calculateTextAt restores it.
        inputExpandedTextSize = currentTextSize;
        calculateDisplayText(expandedTextSize);
        expandedWidth = (displayText != null) ? textPaint.measureText(displayText, 0, displayText.length()) : 0;
        expandedHeight = textPaint.descent() - textPaint.ascent();

        // A layout direction of 1 (RTL) resolves START and END gravities. The variable holds both
        // the vertical and horizontal bits.
        int textHorizontalGravity = GravityCompat.getAbsoluteGravity(expandedGravity, isRtl ? 1 : 0);
        switch (textHorizontalGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                expandedTop = expandedBounds.top - textPaint.ascent();
                break;
            case Gravity.BOTTOM:
                expandedTop = expandedBounds.bottom - textPaint.descent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                // Centres the text's descent-to-ascent height in the bounds. Example: centerY 50,
                // height 20, descent 4 gives a baseline at 50 + 10 - 4 = 56.
                expandedTop = expandedBounds.centerY() + ((expandedHeight / 2) - textPaint.descent());
                break;
        }

        switch (textHorizontalGravity & GravityCompat.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                expandedLeft = expandedBounds.centerX() - (expandedWidth / 2);
                break;
            case Gravity.RIGHT:
                expandedLeft = expandedBounds.right - expandedWidth;
                break;
            case Gravity.LEFT:
            default:
                expandedLeft = expandedBounds.left;
                break;
        }

        // The paint metrics read next belong to the collapsed-size pass, so this must follow the
        // expanded measurements.
        calculateDisplayText(collapsedTextSize);
        collapsedWidth = (displayText != null) ? textPaint.measureText(displayText, 0, displayText.length()) : 0;
        collapsedHeight = textPaint.descent() - textPaint.ascent();

        textHorizontalGravity = GravityCompat.getAbsoluteGravity(collapsedGravity, isRtl ? 1 : 0);
        switch (textHorizontalGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                collapsedTop = collapsedBounds.top - textPaint.ascent();
                break;
            case Gravity.BOTTOM:
                collapsedTop = collapsedBounds.bottom - textPaint.descent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                collapsedTop = collapsedBounds.centerY() + ((collapsedHeight / 2) - textPaint.descent());
                break;
        }
        switch (textHorizontalGravity & GravityCompat.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                collapsedLeft = collapsedBounds.centerX() - (collapsedWidth / 2);
                break;
            case Gravity.RIGHT:
                collapsedLeft = collapsedBounds.right - collapsedWidth;
                break;
            case Gravity.LEFT:
            default:
                collapsedLeft = collapsedBounds.left;
                break;
        }

        clearBitmap();
        calculateTextAt(inputExpandedTextSize);
    }

    public void recalculateOffsets() {
        calculateOffsets(expandedFraction);
    }

    public float getExpandedHeight() {
        return expandedHeight;
    }

    public float getExpandedWidth() {
        return expandedWidth;
    }

    public float getCollapsedHeight() {
        return collapsedHeight;
    }

    public float getCollapsedWidth() {
        return collapsedWidth;
    }

    public float getExpandedFraction() {
        return expandedFraction;
    }

    /**
     * Drawing requires both rects to have positive width and height.
     */
    void updateCanDraw() {
        canDraw = expandedBounds.width() > 0
                && expandedBounds.height() > 0
                && collapsedBounds.width() > 0
                && collapsedBounds.height() > 0;
    }

    public void recalculateIfSized() {
        // Skipped while the host view has no size; nothing is recomputed until a later call after
        // it does.
        if (view.getHeight() <= 0 || view.getWidth() <= 0)
            return;
        recalculate();
        recalculateOffsets();
    }

    public void setExpandedBounds(int left, int top, int right, int bottom) {
        // Only marks the change. Positions are recomputed by the next recalculate.
        if (!isRectEqual(expandedBounds, left, top, right, bottom)) {
            expandedBounds.set(left, top, right, bottom);
            needsRecalculate = true;
            updateCanDraw();
        }
    }

    public void setCollapsedBounds(int left, int top, int right, int bottom) {
        if (!isRectEqual(collapsedBounds, left, top, right, bottom)) {
            collapsedBounds.set(left, top, right, bottom);
            needsRecalculate = true;
            updateCanDraw();
        }
    }

    public void setExpandedFraction(float fraction) {
        // The fraction is clamped to [0, 1], and an unchanged value skips the work.
        fraction = CommonUtilKt.constrain(fraction, 0f, 1f);
        if (fraction != expandedFraction) {
            expandedFraction = fraction;
            recalculateOffsets();
        }
    }

    public void setGravities(int expantedGravity, int collapsedGravity, boolean shouldRecalculate) {
        if (this.expandedGravity != expantedGravity || this.collapsedGravity != collapsedGravity) {
            this.expandedGravity = expantedGravity;
            this.collapsedGravity = collapsedGravity;
            if (shouldRecalculate) recalculateIfSized();
        }
    }

    public void drawText(Canvas canvas) {
        final int saveCount = canvas.save();
        if (displayText != null && canDraw) {
            float x = currentX;
            float y = currentY;
            boolean drawTexture = bitmap != null;
            float ascent = 0f;
            if (drawTexture) {
                ascent = textPaint.ascent() * scale;
                y += ascent;
            }
            // Scaling around the baseline origin makes the text grow from its left baseline point.
            if (scale != 1f) canvas.scale(scale, scale, x, y);
            final CharSequence text = displayText;
            canvas.drawText(text, 0, text.length(), x, y, textPaint);
        }
        canvas.restoreToCount(saveCount);
    }
    public void setText(CharSequence text) {
        // Null text is accepted. calculateDisplayText then returns early, displayText stays null
        // and drawText draws nothing.
        if (text == null || !text.equals(this.text)) {
            this.text = text;
            displayText = null;
            clearBitmap();
            recalculateIfSized();
        }
    }
}
