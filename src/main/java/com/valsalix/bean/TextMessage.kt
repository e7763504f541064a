package com.valsalix.bean

/** The payload of a translated text message: source text, its translation and speech. */
data class TextMessage(
    val src: String,
    var dst: String?,
    var dstUrl: String?,
    val from: String?,
    var to: String?,
    var synthesis: Boolean?
) {
    var gender: String? = null
}
