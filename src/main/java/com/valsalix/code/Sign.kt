package com.valsalix.code

import android.os.Build
import java.security.MessageDigest

val buildBrand: String = Build.BRAND ?: ""

val product: String = Build.PRODUCT ?: ""

/** MD5 hex of the values joined in order. */
fun md5(vararg values: Any?): String =
    MessageDigest.getInstance("MD5").digest(values.joinToString("").toByteArray())
        .joinToString("") { "%02x".format(it) }

/** The Authorization value: the token's MD5. */
fun String?.toTokenMD5(): String = md5(this ?: "")

fun logoutSing(brand: String, clientId: String, product: String): String = md5(brand, clientId, product)
