package com.valsalix.base.utils

import com.valsalix.base.storage.MmkvHelper

/**
 * Youth-mode timing: while youth mode is on, the time it was (re)started is stored under
 * "youth_mode_start"; 0 means youth mode is off.
 */
object YouthModeTimeKey {

    const val START_KEY = "youth_mode_start"

    fun offAegisTime() {
        MmkvHelper.mmkv.encode(START_KEY, 0L)
    }

    fun openAegisTime() {
        MmkvHelper.mmkv.encode(START_KEY, System.currentTimeMillis())
    }

    /** Starts the counted time again, only while youth mode is on. */
    fun reSetTimeKey() {
        if (MmkvHelper.mmkv.decodeLong(START_KEY, 0L) != 0L) openAegisTime()
    }
}
