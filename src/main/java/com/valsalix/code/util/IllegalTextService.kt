/*
 * Keeps two in-memory banned-word lists and checks or masks text against them. The first holds
 * IllegalTextBean rows loaded from the local database for the user's country code and patched by
 * updata. The second holds plain strings added by callers. Every check is a substring match, so a
 * word also hits inside longer words. replaceContent swaps any matching text for a localized
 * warning string, while replaceContext masks only words from the bean list, using asterisks.
 */
package com.valsalix.code.util

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.base.BaseApplication
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.bean.illegal.IllegalTextBean
import com.valsalix.code.R
import com.valsalix.room.DataBaseUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object IllegalTextService {

    /**
     * setIllegalTextList2 appends to this list rather than replacing it, so repeated calls keep
     * duplicates.
     */
    @JvmField
    var illegalTextList2: MutableList<String> = ArrayList()

    /**
     * setIllegalTextList replaces this with the caller's own list object, whereas initData clears
     * and refills it in place.
     */
    private var illegalTextList: MutableList<IllegalTextBean> = ArrayList()

    fun initData() {
        val loginService by lazy {
            ARouter.getInstance().build("/service_user/login_info").navigation() as ILoginInfoService
        }

        // The query runs on the io scheduler and delivers its result on the main thread. Errors
        // are silently dropped.
        val illegalTextForCode =
            DataBaseUtils.getDefult().getIllegalDao().getIllegalTextForCode(loginService.userCountryCode)
        illegalTextForCode.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<List<IllegalTextBean>> {
                override fun onSuccess(t: List<IllegalTextBean>) {

                    // An empty query result leaves the current list untouched rather than clearing
                    // it.
                    if (t.isNotEmpty()) {
                        illegalTextList.clear()
                        illegalTextList.addAll(t)
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    fun isReplaceContext(text: String?): Boolean {
        if (text.isNullOrEmpty()) {
            return false
        }

        illegalTextList.forEach {
            if (text.contains(it.content)) {
                return true
            }
        }
        // The plain-string list is consulted only when the bean list finds no match.
        return isReplaceContext2(text = text)
    }

    fun isReplaceContext2(text: String?): Boolean {

        if (text.isNullOrEmpty()) {
            return false
        }

        illegalTextList2.forEach {
            if (text.contains(it)) {
                return true
            }
        }
        return false
    }

    fun replaceContent(text: String): String {
        if (isReplaceContext(text)) {
            // If the app instance or its resources are null, this returns an empty string, not the
            // original text.
            return BaseApplication.instance?.resources?.getString(R.string.res_there_are_sensitive_words) ?: ""
        } else {
            return replaceContent2(text)
        }
    }

    fun replaceContent2(text: String): String {
        if (isReplaceContext2(text)) {
            return BaseApplication.instance?.resources?.getString(R.string.res_there_are_sensitive_words) ?: ""
        } else {
            return text
        }
    }

    /**
     * Each bean word found is replaced by one asterisk per character; for example, "bad" in "so
     * bad" gives "so ***". Words are applied in list order, so an earlier mask can hide a later,
     * overlapping word.
     */
    fun replaceContext(texts: String): String {
        if (TextUtils.isEmpty(texts))
            return ""
        var result = texts
        illegalTextList.forEach {
            val word = it.content
            if (result.contains(word)) {
                val sb = StringBuilder()
                for (i in word.indices) {
                    sb.append("*")
                }
                val replacement: String = sb.toString()
                result = result.replace(word, replacement)
            }
        }
        return result
    }

    fun setIllegalTextList(illegalTextList: MutableList<IllegalTextBean>) {
        this.illegalTextList = illegalTextList
    }

    fun setIllegalTextList2(illegalTextList: MutableList<String>) {
        this.illegalTextList2.addAll(illegalTextList)
    }

    fun updata(bean: IllegalTextBean) {

        // Incremental updates are ignored until the bean list holds data.
        if (illegalTextList.isNullOrEmpty()) {
            return
        }

        // Status "4" is ignored, "1" appends with no duplicate check, "3" removes the entry with
        // the same id, and "2" replaces it. Any other status does nothing.
        if (bean.status == "4") {
            return
        }

        if (bean.status == "1") {
            illegalTextList.add(bean)
            return
        }

        // The loop walks a snapshot copy, so remove and set can change the live list inside it
        // without a ConcurrentModificationException.
        val iterator = illegalTextList.toList().withIndex()

        iterator.forEach {

            if (it.value.id == bean.id) {
                when (bean.status) {
                    "3" -> illegalTextList.remove(it.value)
                    "2" -> illegalTextList.set(it.index, bean)
                }
            }
        }
    }
}
