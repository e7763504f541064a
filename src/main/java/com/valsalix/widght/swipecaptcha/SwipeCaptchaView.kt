package com.valsalix.widght.swipecaptcha

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import com.valsalix.code.util.DensityUtil
import kotlin.math.abs

/**
 * A slider puzzle over the image: createCaptcha cuts a 28dp piece at the block position and leaves
 * a shaded hole; the swipe value (0..maxSwipeValue) moves the piece along; matchCaptcha compares it
 * with the hole.
 */
class SwipeCaptchaView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    interface OnCaptchaMatchCallback {
        fun matchFailed(swipeCaptchaView: SwipeCaptchaView)
        fun matchSuccess(swipeCaptchaView: SwipeCaptchaView, endX: Int, endY: Int, codeImageY: Int)
    }

    private val block = DensityUtil.dp2px(28f)
    private val tolerance = DensityUtil.dp2px(6f)
    private val hole = Paint().apply { color = 0x99000000.toInt() }
    private val edge = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2f }
    private var callback: OnCaptchaMatchCallback? = null
    private var blockX = 0
    private var blockY = 0
    private var codeImageY = 0
    private var swipe = 0
    private var created = false

    /** The slider's travel: the width less its 38dp thumb. */
    val maxSwipeValue: Int get() = (width - DensityUtil.dp2px(38f)).coerceAtLeast(0)

    fun setOnCaptchaMatchCallback(callback: OnCaptchaMatchCallback) {
        this.callback = callback
    }

    fun setCodeImageY(y: Int) {
        codeImageY = y
    }

    fun setBlockPosition(x: Int, y: Int) {
        blockX = x
        blockY = y
    }

    /** A new image drops the piece cut from the old one. */
    override fun setImageBitmap(bm: Bitmap?) {
        created = false
        super.setImageBitmap(bm)
    }

    fun createCaptcha() {
        created = true
        resetCaptcha()
    }

    fun setCurrentSwipeValue(value: Int) {
        swipe = value
        invalidate()
    }

    fun resetCaptcha() = setCurrentSwipeValue(0)

    fun matchCaptcha() {
        if (created && abs(swipe - blockX) <= tolerance) {
            callback?.matchSuccess(this, swipe, blockY, codeImageY)
        } else {
            callback?.matchFailed(this)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!created) return
        val x = blockX.toFloat()
        val y = blockY.toFloat()
        val s = swipe.toFloat()
        canvas.drawRect(x, y, x + block, y + block, hole)
        canvas.save()
        canvas.clipRect(s, y, s + block, y + block)
        canvas.translate(s - x, 0f)
        super.onDraw(canvas)
        canvas.restore()
        canvas.drawRect(s, y, s + block, y + block, edge)
    }
}
