/*
 * Builds the title bar in code as three FrameLayout children placed by gravity; the back icon
 * finishes its Activity until another listener is set.
 */
package com.valsalix.widght

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes

/** A title bar: back on the left (finishes the screen unless set otherwise), the title in the centre, one action on the right. */
class ToolbarWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * 48dp in pixels; e.g. density 2.0 makes each icon square 96 px.
     */
    private val size = (48 * resources.displayMetrics.density).toInt()

    val ivLeft = ImageView(context).apply { setImageResource(android.R.drawable.ic_media_previous) }
    val tvCen = TextView(context).apply { gravity = Gravity.CENTER }
    val ivRight1 = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_send) }

    init {
        // Only an Activity context finishes; with any other context the tap does nothing until
        // ivLeft gets a new listener.
        ivLeft.setOnClickListener { (context as? Activity)?.finish() }
        addView(ivLeft, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(tvCen, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(ivRight1, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setToolbarbg1(@ColorRes color: Int) {
        // Takes a colour resource id, not a colour value.
        setBackgroundResource(color)
    }
}
