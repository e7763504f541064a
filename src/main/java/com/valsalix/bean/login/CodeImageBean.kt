package com.valsalix.bean.login

/** Where the captcha's block sits, in the server's encoding. */
data class CodeImageBean(val x: Int, val y: Int)
