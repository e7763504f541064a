package com.valsalix.code.util

/** Whether the microphone is free for a voice message: 1 = free, anything else = taken (e.g. by a call). */
object RecordStatusUtil {

    @Volatile
    private var status = 1

    fun getRecordStatus() = status

    fun setRecordStatus(status: Int) {
        this.status = status
    }
}
