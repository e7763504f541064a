/*
 * Draws a row of green bars whose heights follow a sine wave shifted by an animated phase. start
 * runs an endless one-second animation that redraws the view on every frame, and stop cancels it,
 * leaving the last shape on screen.
 */
package com.valsalix.chat.ui.view.input

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.PI
import kotlin.math.sin

/** The wave shown while recording: bars that move by themselves between start() and stop(). */
class AudioWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint().apply { color = Color.parseColor("#2E7D32") }
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, 2 * PI.toFloat()).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { phase = it.animatedValue as Float; invalidate() }
    }

    val isRunning get() = animator.isStarted

    fun start() {
        if (!animator.isStarted) animator.start()
    }

    fun stop() = animator.cancel()

    override fun onDraw(canvas: Canvas) {
        // Width is cut into 31 slots and bars fill the odd slots 1 to 29, so a 310 px view gets 10
        // px bars at x 10–20 up to 290–300.
        val bar = width / 31f
        for (i in 0 until 15) {
            val h = height * (0.6f + 0.4f * sin(phase + i * 0.8f)) / 2
            val x = bar * (2 * i + 1)
            canvas.drawRect(x, height / 2f - h, x + bar, height / 2f + h, paint)
        }
    }
}
