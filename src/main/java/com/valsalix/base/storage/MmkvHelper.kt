/*
 * Stores objects as Gson JSON strings in the default MMKV instance; getObject returns null when
 * the key holds no string.
 */
package com.valsalix.base.storage

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object MmkvHelper {

    private val gson = Gson()

    val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    fun <T> getObject(key: String, clazz: Class<T>): T? =
        mmkv.decodeString(key)?.let { gson.fromJson(it, clazz) }

    fun putObject(key: String, value: Any) {
        mmkv.encode(key, gson.toJson(value))
    }
}
