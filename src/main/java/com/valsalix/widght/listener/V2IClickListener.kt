package com.valsalix.widght.listener

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/** A click listener that drops a second tap on the same view within 500 ms. */
interface V2IClickListener : View.OnClickListener {

    fun onIClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[v]
        if (last != null && now - last < 500) return
        lastClicks[v] = now
        onIClick(v)
    }

    companion object {
        private val lastClicks = WeakHashMap<View?, Long>()
    }
}
