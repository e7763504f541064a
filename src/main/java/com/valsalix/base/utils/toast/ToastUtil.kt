package com.valsalix.base.utils.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.valsalix.base.base.BaseApplication

/** Toasts, posted to the main thread from any thread. */
object ToastUtil {

    fun toastShortMessage(resId: Int) {
        BaseApplication.instance?.let { toastShortMessage(it.getString(resId)) }
    }

    fun toastShortMessage(message: String) {
        val app = BaseApplication.instance ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(app, message, Toast.LENGTH_SHORT).show() }
    }
}
