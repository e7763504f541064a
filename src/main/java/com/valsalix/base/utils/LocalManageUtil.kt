package com.valsalix.base.utils

import com.valsalix.base.storage.MmkvHelper
import java.util.Locale

object LocalManageUtil {

    /** The device language, as sent to the server in versionLanguage. */
    @JvmStatic
    fun getSystemLanguage(): String = Locale.getDefault().language

    /** The language chosen in the app (such as "zh_CN"), else the device's. */
    @JvmStatic
    fun getSelectLanguage(): String =
        MmkvHelper.mmkv.decodeString("select_language") ?: Locale.getDefault().toString()
}
