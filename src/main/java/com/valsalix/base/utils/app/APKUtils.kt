/*
 * Reads the app's version name from the package manager; a null context or a null version name
 * yields an empty string.
 */
package com.valsalix.base.utils.app

import android.content.Context

class APKUtils private constructor(private val context: Context?) {

    companion object {
        @JvmStatic
        fun getInstance(context: Context?) = APKUtils(context)
    }

    val apkVersionName: String
        get() = context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName } ?: ""
}
