package com.valsalix.widght.listener

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a tap coming within 500 ms of the last one it passed on. */
interface V2IClickListener : View.OnClickListener {
    fun onIClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (LastClick.time != 0L && now - LastClick.time < 500) return
        LastClick.time = now
        onIClick(v)
    }
}

internal object LastClick {
    var time = 0L
}
