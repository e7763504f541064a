package com.valsalix.base.utils.app

object MyAppUtils {

    /** The phone number as the server keys it: digits only, without a leading 0. */
    fun getPhotoNumber(phone: String): String = phone.filter { it.isDigit() }.removePrefix("0")
}
