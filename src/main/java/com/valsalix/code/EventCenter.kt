/*
 * Routes events to observers registered for an exact key and subKey pair. notifyEvent calls every
 * match, in registration order, on the caller's thread.
 */
package com.valsalix.code

import com.valsalix.code.event.EventObserver
import java.util.concurrent.CopyOnWriteArrayList

/** In-process events between modules, keyed by (key, subKey). */
object EventCenter {

    /**
     * The copy-on-write list lets a registration made during a notification go ahead without
     * disturbing that loop.
     */
    private val observers = CopyOnWriteArrayList<Triple<String, String, EventObserver>>()

    fun register(key: String, subKey: String, o: EventObserver) {
        observers.add(Triple(key, subKey, o))
    }

    fun notifyEvent(key: String, subKey: String, param: Map<String, Any>?) {
        observers.filter { it.first == key && it.second == subKey }.forEach { it.third.onNotifyEvent(key, subKey, param) }
    }
}
