package com.valsalix.code.event

interface EventObserver {
    fun onNotifyEvent(key: String?, subKey: String?, param: Map<String, Any>?)
}
