/*
 * Holds one cached thread pool, created by the first initInstance call; reading executor before
 * that call throws.
 */
package com.valsalix.base.utils.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The shared background executor. */
object BackgroundTasks {

    lateinit var executor: ExecutorService
        private set

    @JvmStatic
    fun initInstance() {
        if (!::executor.isInitialized) executor = Executors.newCachedThreadPool()
    }
}
