package com.valsalix.network.callback

import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.utils.toast.ToastUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/** Receives a raw protobuf answer; the dialog, if any, shows while the request runs. */
abstract class ProtobufCallback(private val dialog: LoadingDialog? = null) : Observer<ResponseBody> {

    abstract override fun onNext(t: ResponseBody)

    /** The request failed. */
    abstract fun onError()

    /** The server answered with an error code: shows its message. */
    open fun onError(code: Int, msg: String?) {
        dialog?.dismiss()
        if (!msg.isNullOrEmpty()) ToastUtil.toastShortMessage(msg)
    }

    override fun onSubscribe(d: Disposable) {
        dialog?.show()
    }

    override fun onError(e: Throwable) {
        dialog?.dismiss()
        onError()
    }

    override fun onComplete() {
        dialog?.dismiss()
    }
}
