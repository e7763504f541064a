package com.valsalix.base.utils

import android.app.Activity
import android.view.View

object StatuUtil {

    /** Dark status-bar icons over a light bar; [statusBarView] takes the status bar's height. */
    fun setStatusBlack(activity: Activity, statusBarView: View) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) statusBarView.layoutParams?.height = activity.resources.getDimensionPixelSize(id)
    }
}
