/*
 * Sends a file's bytes as an octet-stream body and blocks for the single answer; any exception,
 * such as a missing file, or a result code other than 1 yields an empty string.
 */
package com.valsalix.network.upload

import com.valsalix.bean.network.UploadImageRes.UploadImage01
import com.valsalix.network.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object UploadHelper {

    /** Blocking: posts the file's bytes to app/upload/image; returns the URL, or "" on failure. */
    fun uploadImage(path: String): String = runCatching {
        val body = File(path).asRequestBody("application/octet-stream".toMediaType())
        val answer = ApiClient.post("app/upload/image").requestBody(body).raw().blockingFirst()
        // The answer is closed once its bytes are parsed.
        val res = answer.use { UploadImage01.parseFrom(it.byteStream()) }
        if (res.code == 1) res.url else ""
    }.getOrDefault("")
}
