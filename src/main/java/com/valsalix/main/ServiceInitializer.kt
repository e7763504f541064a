/*
 * Runs app-wide startup work from a content provider's onCreate, which the system calls on the
 * main thread when the provider is created. With the application context it configures the shared
 * network client and starts key-value storage, the database helper and background tasks. It then
 * loads a word list from assets on an IO thread into IllegalTextService. Finally it registers
 * itself with EventCenter for youth mode changes, which arrive in onNotifyEvent and drive
 * YouthModeTimeKey.
 */
package com.valsalix.main

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.valsalix.base.utils.YouthModeTimeKey
import com.valsalix.base.utils.thread.BackgroundTasks
import com.valsalix.code.EventCenter
import com.valsalix.code.event.CallHandler
import com.valsalix.code.event.EventObserver
import com.valsalix.code.interceptor.CustomSignInterceptor
import com.valsalix.code.interceptor.TokenOverdueInterceptor
import com.valsalix.code.util.IllegalTextService
import com.valsalix.network.ApiClient
import com.valsalix.network.core.config.DefaultRequestConfig
import com.valsalix.room.DataBaseUtils
import com.google.protobuf.ExtensionRegistry

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.converter.protobuf.ProtoConverterFactory
import com.tencent.mmkv.MMKV

import java.io.BufferedReader
import java.io.InputStreamReader

/*
 * 服务初始化
 * */
class ServiceInitializer : ContentProvider(), EventObserver, CallHandler {


    /**
     * Set only when both the provider context and its application context are non-null; reading it
     * otherwise throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    override fun onCreate(): Boolean {
        context?.apply {
            applicationContext?.apply {
                mContext = this

                //初始化网络请求
                ApiClient.init(this)
                // Configures the instance after init has been given the application context; the
                // cache time evaluates to 12 * 60 * 60 = 43200 and is passed as a Long.
                ApiClient.getInstance()
                    .setBaseUrl("http://app.example/")
                    .setReadTimeOut(8000)
                    .setWriteTimeOut(8000)
                    .setConnectTimeout(10000)
                    .setCacheTime((12 * 60 * 60).toLong())
                    .addConverterFactory(ProtoConverterFactory.createWithRegistry(ExtensionRegistry.newInstance()))
                    .setRequestConfig(DefaultRequestConfig())
                    .addInterceptor(CustomSignInterceptor())
                    .addInterceptor(TokenOverdueInterceptor())
                MMKV.initialize(this)
                DataBaseUtils.inital(this)
                BackgroundTasks.initInstance()

                // 在后台线程读取敏感词列表（每行一个，去掉空行和首尾空白）
                Observable.just("sensitive_words_lines.txt")
                    .observeOn(Schedulers.io())
                    .map { fileName ->
                        val text =
                            ArrayList<String>()
                        // Any failure opening or reading the asset is only printed, and the lines
                        // collected so far are still emitted, so a missing file leaves an empty
                        // list.
                        try {
                            val isr = InputStreamReader(assets.open(fileName))
                            val bf = BufferedReader(isr)
                            // use closes the reader, and with it the asset stream, whether the
                            // loop ends normally or throws.
                            bf.use(
                                fun(it: BufferedReader) {
                                    var str: String?
                                    while (true) {
                                        str = it.readLine()
                                        if (str == null) {
                                            break
                                        }
                                        // Lines that are empty once trimmed are skipped.
                                        if (str.trim().isEmpty()) {
                                            continue
                                        }
                                        // Stored trimmed, so a line "  word " is kept as "word".
                                        text.add(str.trim())
                                    }
                                }
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        text
                    }
                    .doOnNext{
                        // Runs on the IO thread chosen by observeOn, so the list replaces
                        // IllegalTextService.illegalTextList2 off the main thread, usually after
                        // onCreate has returned.
                        IllegalTextService.illegalTextList2 = it
                    }
                    .subscribe()
            }
        }
        // Runs even when no context was available, so the event subscription exists regardless of
        // the setup above.
        initEvent()
        return true
    }

    private fun initEvent() {
        //初始化事件订阅
        EventCenter
            .register(
                "youthMode",
                "youthModeChange",
                this
            )
    }

    /**
     * Insert, query, update, delete and getType all return null or 0, so callers of this provider
     * get no data and no rows affected.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Acts only on key youthMode with subKey youthModeChange and a non-empty param. The three
     * flags are read as nullable Booleans, so a missing entry counts as false, while a value of
     * another type makes the cast throw. Flags are independent and applied in the order off, open,
     * reset: {youthModeOff=true, youthModeReset=true} turns the timer off and then resets it.
     */
    override fun onNotifyEvent(key: String?, subKey: String?, param: Map<String, Any>?) {
        if (key.isNullOrEmpty()) return
        if (subKey.isNullOrEmpty()) return
        when (key) {
            "youthMode" -> {
                when (subKey) {
                    "youthModeChange" -> {
                        if (param == null) return
                        if (param.isEmpty()) return

                        val off = param["youthModeOff"] as Boolean?
                        val open = param["youthModeOpen"] as Boolean?
                        val reset = param["youthModeReset"] as Boolean?

                        if (off == true) {
                            //关闭
                            YouthModeTimeKey.offAegisTime()
                        }
                        if (open == true) {
                            //打开
                            YouthModeTimeKey.openAegisTime()
                        }
                        if (reset == true) {
                            //重置
                            YouthModeTimeKey.reSetTimeKey()
                        }
                    }
                }
            }

        }
    }


    /**
     * Direct calls are not handled; every method name gets null.
     */
    override fun onCall(method: String?, param: Map<String, Any>?): Any? {
        return null
    }
}
