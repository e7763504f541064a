/*
 * Sends the chat's translation, speech-synthesis and download requests through ApiClient and hands
 * each result to a DataCallback. Every call goes through send, which sets a protobuf body when one
 * is given and turns the raw response into a string with a reader function. Text answers are read
 * by text, and downloads are written into the cache directory under the URL's last path segment.
 */
package com.valsalix.chat.presenter

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.google.protobuf.MessageLite
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.bean.network.ChatTextRes.ChatTextRes01
import com.valsalix.bean.network.SynthesisReq.SynthesisReq01
import com.valsalix.bean.network.TranslateReq.TranslateReq01
import com.valsalix.code.component.interfaces.DataCallback
import com.valsalix.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException

/** The chat's requests to the API server; each answers its callback on the main thread. */
class ChatPresenter(private val context: Context) {

    /**
     * Fixed when the presenter is built, so both time getters answer the same value for the
     * presenter's whole life.
     */
    private val openTime = System.currentTimeMillis()

    fun getLoginInfoService(): ILoginInfoService = ARouter.getInstance().navigation(ILoginInfoService::class.java)

    /** When the chat was opened (ms). */
    fun getOpenTime() = openTime
    fun getEnterTime() = openTime

    fun translateText(src: String, from: String?, to: String, cb: DataCallback<String>) = send(
        "app/chat/translate", TranslateReq01.newBuilder().setText(src).setFrom(from ?: "").setTo(to).build(), cb, ::text
    )

    /** Answers the URL of the speech. */
    fun synthesizeSpeech(text: String, gender: String?, to: String?, cb: DataCallback<String>) = send(
        "app/chat/synthesize", SynthesisReq01.newBuilder().setText(text).setGender(gender ?: "").setTo(to ?: "").build(), cb, ::text
    )

    fun synthesisVoice(text: String, gender: String?, to: String?, cb: DataCallback<String>) = synthesizeSpeech(text, gender, to, cb)

    /** Saves [url] into the cache directory and answers the file's path. */
    fun downloadSynthesis(url: String, cb: DataCallback<String>) = send(url, null, cb) { body ->
        File(context.cacheDir, Uri.parse(url).lastPathSegment ?: "voice").apply { writeBytes(body.bytes()) }.path
    }

    fun downloadVoiceFile(url: String, cb: DataCallback<String>) = downloadSynthesis(url, cb)

    /**
     * A response whose code is not 1 becomes an IOException carrying the server's msg, so the
     * callback's onError receives that text.
     */
    private fun text(body: ResponseBody): String {
        val res = ChatTextRes01.parseFrom(body.bytes())
        if (res.code != 1) throw IOException(res.msg)
        return res.data
    }

    private fun send(url: String, req: MessageLite?, cb: DataCallback<String>, read: (ResponseBody) -> String) {
        val request = ApiClient.post(url)
        if (req != null) request.requestBody(req.toByteArray().toRequestBody())
        // The reader runs on an IO thread and the callback on the main thread. Any exception the
        // reader throws, including a failed parse, reaches onError with source "chat" and code -1.
        request.raw().map(read).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cb.onSuccess(it) }, { cb.onError("chat", -1, it.message) })
    }
}
