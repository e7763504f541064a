package com.valsalix.base.utils.toast

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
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

    /** A toast showing an image, such as the error mark. */
    fun toastImage(view: View, imageRes: Int) {
        view.post {
            Toast(view.context).apply {
                setView(ImageView(view.context).apply { setImageResource(imageRes) })
                duration = Toast.LENGTH_SHORT
            }.show()
        }
    }

    /** A short message tied to the screen [view] is on. */
    fun toastSnackbarText(view: View, resId: Int) {
        view.post { Toast.makeText(view.context, resId, Toast.LENGTH_SHORT).show() }
    }
}
