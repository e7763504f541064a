package com.valsalix.network.websockt

import okhttp3.WebSocket

/** The realtime socket. */
class TransSocket private constructor() {

    companion object {
        val instance by lazy { TransSocket() }
    }

    var socket: WebSocket? = null
    var reconnect = true

    /** Closes the socket, if open, and stops it reconnecting once the login is lost. */
    fun stopConnect() {
        reconnect = false
        socket?.close(1000, null)
        socket = null
    }
}
