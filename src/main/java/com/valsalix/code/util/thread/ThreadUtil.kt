package com.valsalix.code.util.thread

import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

/** Runs work by type: 1 on the main thread (at once when already there), any other type in the background. */
object ThreadUtil {

    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun execute(type: Int, r: Runnable) {
        when {
            type != 1 -> thread { r.run() }
            Looper.myLooper() == Looper.getMainLooper() -> r.run()
            else -> main.post(r)
        }
    }
}
