package com.valsalix.widght.viewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The main screen's page container. */
class SmartViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
