package com.valsalix.code.util

import android.content.Context
import android.content.res.Resources

object DensityUtil {

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
