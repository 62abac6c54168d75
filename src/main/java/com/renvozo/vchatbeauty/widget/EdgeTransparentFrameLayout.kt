/*
 * A FrameLayout that fades its children to transparent along chosen edges. Each child is drawn
 * into an offscreen layer. A strip edgeWidth deep is then painted with DST_OUT and a vertical
 * white-to-transparent gradient, which erases the child fully at the very edge and not at all
 * edgeWidth inward. The edge_position attribute is a bit mask (top 1, bottom 2, left 4, right 8),
 * and 0 means all four edges. The same top-edge strip is reused for the other edges by rotating
 * the canvas. The gradient shader is built in onSizeChanged.
 */
package com.renvozo.vchatbeauty.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.framework.R

/**
 * 可设定四个方向的边镜。支持边框透明度设定，并且不干扰ContentView显示
 */
open class EdgeTransparentFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 默认全方向
     */
    private var edgePosition: Int = 0
    private var edgeWidth: Float = 0f

    private val flagTop = 1
    /**
     * These evaluate to 2, 4 and 8, so the edges can be combined with bitwise OR.
     */
    private val flagBottom = flagTop shl 1
    private val flagLeft = flagTop shl 2
    private val flagRight = flagTop shl 3

    /**
     * With DST_OUT only the alpha matters: opaque at offset 0 erases completely, and transparent
     * at the far end leaves the child intact.
     */
    private val gradientColors = intArrayOf(Color.parseColor("#ffffffff"), Color.parseColor("#00000000"))
    private val gradientPositions = floatArrayOf(0f, 1f)

    init {
        initAttributes(context,attrs)
    }

    private fun initAttributes(context: Context,attrs: AttributeSet?){
        paint.style = Paint.Style.FILL
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        context.obtainStyledAttributes(
            attrs, R.styleable.EdgeTransparentFrameLayout
        ).let { ta ->
            edgePosition = ta.getInt(R.styleable.EdgeTransparentFrameLayout_edge_position, edgePosition)
            // The default is 20dp converted to pixels.
            edgeWidth =
                ta.getDimension(R.styleable.EdgeTransparentFrameLayout_edge_width, DeviceUtils.dpToPxFloat(context, 20f))
            ta.recycle()
        }
    }

    private fun updateGradient(){
        paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            edgeWidth,
            gradientColors,
            gradientPositions,
            Shader.TileMode.CLAMP
        )
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // 申请一个离屏缓存
        val saveCount = canvas.saveLayer(0f,0f,width.toFloat(),height.toFloat(),null)
        val result = super.drawChild(canvas, child, drawingTime)

        // 上方 画一个矩形, 透明度由上到下变化（透明）
        if (edgePosition == 0 || (edgePosition and flagTop) != 0) {
            canvas.drawRect(0f, 0f, width.toFloat(), edgeWidth, paint)
        }

        //下方
        if (edgePosition == 0 || (edgePosition and flagBottom) != 0) {
            val saveRotate = canvas.save()
            // A 180° turn about the centre maps the top strip onto the bottom edge, with the
            // gradient flipped to fade inward.
            canvas.rotate(180f, width / 2f, height / 2f)
            canvas.drawRect(0f, 0f, width.toFloat(), edgeWidth, paint)
            canvas.restoreToCount(saveRotate)
        }

        // After a 90° or 270° turn about the centre, width and height swap. Example: width 400,
        // height 800 gives 200. The rotated frame's top then sits at y 200 and spans x from -200
        // to 600, which matches the translate and the rect bounds used below.
        val correctH = (height - width) / 2f

        //左方
        if (edgePosition == 0 || (edgePosition and flagLeft) != 0) {
            val saveRotate = canvas.save()
            canvas.rotate(270f, width / 2f, height / 2f)
            canvas.translate(0f, correctH)
            canvas.drawRect(0 - correctH, 0f, width + correctH, edgeWidth, paint)
            canvas.restoreToCount(saveRotate)
        }

        //右方
        if (edgePosition == 0 || (edgePosition and flagRight) != 0) {
            val saveRotate = canvas.save()
            canvas.rotate(90f, width / 2f, height / 2f)
            canvas.translate(0f, correctH)
            canvas.drawRect(0 - correctH, 0f, width + correctH, edgeWidth, paint)
            canvas.restoreToCount(saveRotate)
        }

        //恢复画布状态，同时绘制离屏缓存的bitmap到原画布上
        canvas.restoreToCount(saveCount)
        return result
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilt here so the shader exists once the view has a size. Its gradient depth depends
        // only on edgeWidth.
        updateGradient()
    }
}
