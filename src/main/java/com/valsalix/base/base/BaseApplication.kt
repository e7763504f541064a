/*
 * Keeps the running Application in a static instance, set in onCreate, where ARouter is also
 * initialized with it.
 */
package com.valsalix.base.base

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

open class BaseApplication : Application() {

    companion object {
        @JvmStatic
        var instance: BaseApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ARouter.init(this)
    }
}
