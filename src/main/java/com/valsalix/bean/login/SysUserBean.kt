/*
 * Plain holder that Gson reads from and writes to JSON. Fields missing from the stored JSON keep
 * these defaults: null, 0 or false.
 */
package com.valsalix.bean.login

/** The logged-in user, stored as JSON under "user_info". */
class SysUserBean {
    var userId: String? = null
    var token: String? = null
    var refreshToken: String? = null
    var tokenTimeOut: Long = 0
    var countryCode: String? = null
    var mobileCode: String? = null
    var phoneNumber: String? = null
    var teenagers = false
    var autoBroadcastGroup = false
    var language: String? = null
    var playVoice = false
}
