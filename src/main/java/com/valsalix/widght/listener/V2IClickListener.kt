package com.valsalix.widght.listener

import android.os.SystemClock
import android.view.View

/** A click listener that drops a second tap on the same view within [INTERVAL] ms. */
interface V2IClickListener : View.OnClickListener {

    fun onIClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        val view = System.identityHashCode(v)
        if (view == lastView && now - lastClick in 0 until INTERVAL) return
        lastView = view
        lastClick = now
        onIClick(v)
    }

    companion object {
        const val INTERVAL = 500L
        private var lastView = 0
        private var lastClick = 0L
    }
}
