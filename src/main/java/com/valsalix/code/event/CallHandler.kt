package com.valsalix.code.event

interface CallHandler {
    fun onCall(method: String?, param: Map<String, Any>?): Any?
}
