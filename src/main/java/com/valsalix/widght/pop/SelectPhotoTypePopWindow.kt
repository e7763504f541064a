/*
 * A full-width popup at the bottom with two text rows in list order, camera then album; a tap
 * dismisses it and passes the row's index to the listener.
 */
package com.valsalix.widght.pop

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.valsalix.base.utils.listener.OnClickListener
import com.valsalix.code.R
import com.valsalix.code.util.DensityUtil

/** A bottom sheet offering the camera (0) or the album (1); it closes on a choice. */
class SelectPhotoTypePopWindow(private val activity: Activity) : PopupWindow(activity) {
    private var listener: OnClickListener<Int>? = null

    init {
        contentView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            listOf(R.string.moment_camera, R.string.moment_album).forEachIndexed { i, text ->
                addView(TextView(activity).apply {
                    setText(text)
                    gravity = Gravity.CENTER
                    DensityUtil.dp2px(16f).let { setPadding(it, it, it, it) }
                    setOnClickListener {
                        // Dismissed first, so the sheet is gone before the listener acts; with no
                        // listener a tap only closes it.
                        dismiss()
                        listener?.onClick(i)
                    }
                })
            }
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable, so the popup takes key input and the back key closes it.
        isFocusable = true
    }

    fun setOnClickListener(listener: OnClickListener<Int>) {
        this.listener = listener
    }

    /**
     * Anchored to the decor view, so it sits at the bottom edge of the window whatever view has
     * focus.
     */
    fun showPopupWindow() = showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
}
