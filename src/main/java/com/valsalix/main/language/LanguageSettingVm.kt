/*
 * Keeps a locally stored list of selectable languages and refreshes it from the server once per
 * view model. Construction opens the default database and exposes its language rows as languages.
 * It then starts getData, which sends a protobuf request signed from the app version name and
 * system language. A successful reply is turned into LocalLanguage entities and written through
 * the same language DAO, so readers of languages get server data only by way of the database.
 * Failed or rejected replies leave the stored rows as they were.
 */
package com.valsalix.main.language

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.valsalix.base.contract.DialogViewModelContract
import com.valsalix.base.ex.ExtFunction
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.utils.LocalManageUtil
import com.valsalix.base.utils.app.APKUtils
import com.valsalix.bean.language.LocalLanguage
import com.valsalix.bean.network.SysVersionLanguageDto
import com.valsalix.network.ApiClient
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.callback.ProtobufCallback
import com.valsalix.room.DataBase
import com.valsalix.room.DataBaseUtils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LanguageSettingVm(val app: Application, val dialog: LoadingDialog) :
    AndroidViewModel(app), DialogViewModelContract {


    private var database: DataBase
    val languages: LiveData<List<LocalLanguage>>

    /**
     * database must be set before languages, which queries through it, and getData runs last so
     * the request starts only after both fields exist.
     */
    init {
        database = DataBaseUtils.getDefult()
        languages = database.getLocalLanguageDao().findAll()
        getData()
    }

    // Fetches the language list for this app version and stores it in the local database
    private fun getData() {

        val versionName = APKUtils.getInstance(app).apkVersionName
        val languageName = LocalManageUtil.getSystemLanguage()
        // The version name and system language feed both the signature and the request body, so
        // the signature covers the same values the server receives.
        val noDataSig = ExtFunction.getNoDataSig(versionName, languageName)


        val languageReq =
            SysVersionLanguageDto.SysVersionLanguageDto01.newBuilder()
                .setSig(noDataSig)
                .setAppNumber(1)
                .setClientId("Android")
                .setAppVersion(versionName)
                .setVersionLanguage(languageName)
                .build()


        val request = ApiClient.request("api/versionLanguage/getVerLanguageList")
            .cacheMode(CacheMode.NO_CACHE)
            .body(languageReq.toByteArray().toRequestBody("application/octet-stream".toMediaType()))
        request.enqueue(object : ProtobufCallback() {
                    @SuppressLint("LogNotTimber")
                    override fun onNext(t: ResponseBody) {
                        val localLanguage =
                            com.valsalix.bean.network.LocalLanguage.LocalLanguage01.parseFrom(t.byteStream())
                        // Any code other than 1 counts as a rejection and goes to the empty
                        // onError, so nothing is written to the database.
                        if (localLanguage.code != 1) {
                            onError()
                            return
                        }

                        val dataList = localLanguage.dataList
                        val list = ArrayList<LocalLanguage>(dataList.size)
                        for (language in dataList) {
                            list.add(
                                LocalLanguage(
                                    language.languageCode,
                                    language.nativeName,
                                    language.emergencyTel
                                )
                            )
                        }
                        // The insert runs on the io scheduler and its result is dropped by the
                        // empty subscribe; the view model exposes these rows only through the
                        // findAll query behind languages.
                        DataBaseUtils.getDefult().getLocalLanguageDao().insertAll(list).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe()

                    }

                    override fun onError() {

                    }

                })
    }

    class Factory(val app: Application, val dialog: LoadingDialog) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom is true when the requested class is LanguageSettingVm or a
            // supertype of it such as ViewModel; any other class ends in IllegalStateException.
            if (modelClass.isAssignableFrom(LanguageSettingVm::class.java))
                @Suppress("UNCHECKED_CAST")
                return LanguageSettingVm(app, dialog) as T
            throw IllegalStateException("unkown viewmodel class")
        }
    }
}
