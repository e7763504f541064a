/*
 * Lets subscribers handle failures as ApiException; every other callback is an empty default.
 */
package com.valsalix.network.observer

import com.valsalix.network.exception.ApiException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An Observer whose errors arrive as ApiException. */
abstract class ApiObserver<T : Any> : Observer<T> {

    abstract fun onError(e: ApiException?)

    override fun onError(e: Throwable) {
        // An ApiException passes through, an HttpException keeps its status, and anything else
        // gets -1.
        val error: ApiException? = ApiException.from(e)
        onError(error)
    }

    override fun onNext(t: T) {}

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() {}
}
