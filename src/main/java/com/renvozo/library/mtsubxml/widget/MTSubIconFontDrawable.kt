/*
 * Draws a single icon-font glyph as a Drawable. The glyph text is turned into a Path whose size
 * follows the height of the bounds, centred in the bounds and filled with the paint. The typeface
 * comes from an asset path read from the mtsub_font_icon_path theme attribute and is cached by
 * FontIconHelper. The colour is resolved from a ColorStateList against the drawable state. Alpha,
 * an explicit colour filter and a tint filter are applied to the paint at draw time, and the
 * explicit filter takes precedence. Intrinsic width and height report -1 until setSize or
 * setSquareSize is called.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.renvozo.library.mtsubxml.R

/**
 * icon字体图标logo 的 drawable
 **/
open class MTSubIconFontDrawable(
    private val context: Context? = null,
    private var iconText: String? = null,
    @ColorInt private val backgroundColor: Int? = null
) : Drawable() {

    object FontIconHelper{
        /**
         * A process-wide cache keyed by asset path, so each typeface file is created once and then
         * reused by every drawable that asks for it.
         */
        private var typefaceCache: MutableMap<String, Typeface> = HashMap()

        fun loadTypeface(context: Context, path: String): Typeface? {
            return typefaceCache.getOrPut(path) {
                Typeface.createFromAsset(context.assets, path)
            }
        }
    }


    private var tintList : ColorStateList? = null
    private var tintColorFilter : ColorFilter? = null
    private var colorFilter : ColorFilter? = null

    /**
     * The value -1 tells callers there is no intrinsic size until setSize is called.
     */
    private var intrinsicWidth : Int = -1
    private var intrinsicHeight : Int = -1

    private var color: ColorStateList = ColorStateList.valueOf(Color.BLACK)


    private var paint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private var iconBounds = RectF()
    private var path = Path()

    private var alpha = 255
    private var tintMode : PorterDuff.Mode = PorterDuff.Mode.SRC_IN


    init {
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.isUnderlineText = false
        paint.isAntiAlias = true
    }

    /**
     * 将 Path 平移到 rect 的中心
     */
    private fun centerPath(rect:Rect){
        // Moves the glyph so that its measured box sits at the centre of the rect. For example,
        // with rect 0,0,60,60 and a glyph box at left 5, top 10, 40 by 40: dx = 30 - 20 - 5 = 5
        // and dy = 30 - 20 - 10 = 0.
        val dx = rect.exactCenterX() - iconBounds.width()/2 - iconBounds.left
        val dy = rect.exactCenterY() - iconBounds.height()/2 - iconBounds.top
        path.offset(dx,dy)
    }

    private fun updateColor(){
        // Falls back to the default colour when no state in the list matches the current state.
        val newColor : Int = color.getColorForState(state, color.defaultColor)
        val old : Int
        // Only the RGB part goes into the paint, so 0x80FF0000 becomes opaque red. Alpha is
        // applied separately from the alpha field in draw. The drawable is invalidated only when
        // the RGB value differs from the current paint colour.
        val mustInvalidate : Boolean = paint.color.also { old = it }.let {
            Color.rgb(
                Color.red(newColor), Color.green(newColor), Color.blue(newColor)
            ) != old
        }
        if (mustInvalidate) {
            paint.color = Color.rgb(
                Color.red(newColor), Color.green(newColor), Color.blue(newColor)
            )
        }
        val newAlpha = Color.alpha(newColor)
        if (mustInvalidate) {
            invalidateSelf()
        }
    }

    fun getTextPaint(): Paint = paint


    private fun buildPath(rect: Rect){
        // The text size equals the height of the bounds and the baseline sits at the bottom edge,
        // so the glyph scales with the bounds. The box of the path is measured afterwards so it
        // can be centred.
        paint.textSize = rect.height().toFloat()
        paint.getTextPath(iconText.toString(),0,iconText.toString().length,0f,rect.height().toFloat(),path)
        path.computeBounds(iconBounds,true)
    }

    fun setColor(@ColorInt color: Int) {
        this.color = ColorStateList.valueOf(color)
        updateColor()
    }

    /**
     * 清除 ColorFilter
     */
    override fun clearColorFilter() {
        colorFilter = null
        invalidateSelf()
    }

    /**
     * 设置字体 UniCode 字符
     */
    fun setIconText(iconText : String){
        this.iconText = iconText
        //从主题获取字体路径
        val typefacePath = TypedValue()
        // If there is no context, or the theme lacks the attribute, the typeface is left unchanged
        // and the paint keeps its current one.
        context?.run {
            theme?.run {
                resolveAttribute(R.attr.mtsub_font_icon_path,typefacePath,true)
            }
            typefacePath.string?.let {
                getTextPaint().typeface = FontIconHelper.loadTypeface(this, it.toString())
            }
        }
        invalidateSelf()
    }


    /**
     * 重写 drawable 的绘制方法
     */
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Skips drawing while there is no text or the bounds are empty, for example before setSize
        // has been called.
        if(iconText != null && bounds.width() > 0 && bounds.height() > 0){
            // The path is rebuilt on every draw from the current bounds, so a change of size needs
            // no extra step.
            buildPath(bounds)
            centerPath(bounds)
            path.close()
            getTextPaint().alpha = alpha
            // An explicit colour filter overrides the tint filter, and only one of the two is
            // applied.
            getTextPaint().colorFilter = colorFilter ?: tintColorFilter
            backgroundColor?.run {
                // drawColor fills the whole clip of the canvas, not only the bounds of the icon.
                canvas.drawColor(this)
            }
            canvas.drawPath(path,getTextPaint())
        }
    }

    fun setSquareSize(@Px size:Int){
        setSize(size,size)
    }

    /**
     * 设置大小
     */
    fun setSize(@Px toPx: Int,@Px toPx1: Int) {
        this.intrinsicWidth = toPx
        this.intrinsicHeight = toPx1
        // The bounds always start at 0,0, so the icon is placed at the origin of whatever canvas
        // it is drawn on.
        setBounds(0, 0, toPx, toPx1)
        invalidateSelf()
    }

    override fun getAlpha(): Int {
        return this.alpha
    }

    override fun getIntrinsicHeight(): Int {
        return this.intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return this.intrinsicWidth
    }

    override fun getOpacity(): Int {
        // Any colour or tint filter makes the result translucent. Otherwise zero alpha is
        // transparent and any other alpha is translucent, as glyph areas are not filled.
        return if(tintColorFilter == null && colorFilter == null){
            when(alpha){
                0 -> PixelFormat.TRANSPARENT
                255 -> PixelFormat.TRANSLUCENT
                else -> PixelFormat.TRANSLUCENT
            }
        }else{
            PixelFormat.TRANSLUCENT
        }
    }

    override fun isStateful(): Boolean {
        // The drawable always reports itself as stateful, so state changes reach it for colour and
        // tint updates.
        return true
    }

    override fun onBoundsChange(bounds: Rect) {
        // Offsets the current path for the new bounds. Draw still rebuilds the path and centres it
        // again.
        centerPath(bounds)
        path.close()
        super.onBoundsChange(bounds)
    }

    private fun createTintFilter(tint: ColorStateList?, tintMode: PorterDuff.Mode?): PorterDuffColorFilter? {
        return if (tint == null || tintMode == null) {
            null
        } else {
            // Uses the tint colour for the current state, or transparent when no state matches.
            PorterDuffColorFilter(tint.getColorForState(this.state, Color.TRANSPARENT), tintMode)
        }
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        var changed = false
        // Returning true tells the caller to redraw. The tint filter is recreated for the new
        // state.
        if(color.isStateful){
            changed = true
            updateColor()
        }
        if(tintList != null){
            changed = true
            tintColorFilter = createTintFilter(tintList,tintMode)
            invalidateSelf()
        }
        return changed
    }

    override fun setAlpha(alpha: Int) {
        getTextPaint().alpha = alpha
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun setState(stateSet: IntArray): Boolean {
        // Reports a change whenever the colour is stateful or any filter is set, even if the state
        // set itself did not change.
        return super.setState(stateSet) || color.isStateful || colorFilter != null || tintColorFilter != null
    }

    override fun setTintList(tint: ColorStateList?) {
        this.tintList = tint
        this.tintColorFilter = createTintFilter(tint,tintMode)
        invalidateSelf()
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        // A null mode is ignored, and the previous mode stays in place, which is SRC_IN by
        // default.
        if(tintMode != null) {
            this.tintMode = tintMode
            this.tintColorFilter = createTintFilter(tintList, tintMode)
            invalidateSelf()
        }
    }
}
