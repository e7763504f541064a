/*
 * Builds request signatures by passing a request's values to md5 in the listed order. In every
 * signature here, ver and lang come last.
 */
package com.valsalix.base.ex

import com.valsalix.code.md5

/** Request signatures: the MD5 hex of the values a request carries, in argument order. */
object ExtFunction {

    fun getRefreshTokenSig(brand: String, product: String, refreshToken: String, ver: String, lang: String) =
        md5(brand, product, refreshToken, ver, lang)

    fun getSendEmailSig(type: String, email: String, ver: String, lang: String) = md5(type, email, ver, lang)

    fun getCheckVerificationImageSig(
        x: Int, y: Int, type: String, mobile: String, mobileCode: String, countryCode: String, ver: String, lang: String
    ) = md5(x, y, type, mobile, mobileCode, countryCode, ver, lang)

    fun getVerificationImageSig(mobile: String, mobileCode: String, ver: String, lang: String) =
        md5(mobile, mobileCode, ver, lang)

    fun getAgreementDataSig(key: String, ver: String, lang: String) = md5(key, ver, lang)

    /**
     * Signs requests that carry only the version and the language.
     */
    fun getNoDataSig(ver: String, lang: String) = md5(ver, lang)

    fun getReginListSig(code: String, ver: String, lang: String) = md5(code, ver, lang)
}
