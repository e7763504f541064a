package com.valsalix.network.exception

import retrofit2.HttpException

/** A failed request: the HTTP status (-1 when there is none) and the message. */
class ApiException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        @JvmStatic
        fun from(e: Throwable): ApiException =
            e as? ApiException ?: ApiException((e as? HttpException)?.code() ?: -1, e.message, e)
    }
}
