/*
 * Fetches one agreement text from the server and keeps it in local storage for the UI to read. The
 * key is built from type, and data is read from the DAO by that key. Construction starts a
 * protobuf POST whose successful result is inserted under the same key. Factory creates the view
 * model with the application, dialog and type it needs.
 */
package com.valsalix.main.agreement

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
import com.valsalix.bean.agreement.AgreementKey
import com.valsalix.bean.network.AgreementReq
import com.valsalix.bean.network.AgreementRes
import com.valsalix.network.ApiClient
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.callback.ProtobufCallback
import com.valsalix.room.DataBaseUtils
import com.valsalix.room.agreement.AgreementDao

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class AgreementVM(
    val app: Application,
    val dialog: LoadingDialog,
    val type: String
) : AndroidViewModel(app), DialogViewModelContract {

    /**
     * For type "privacy" the key is "in_privacy"; it serves as both the server key and the storage
     * key.
     */
    private val key = "in_$type"

    private val agreementDao: AgreementDao = DataBaseUtils.getDefult().getAgreementDao()
    val data: LiveData<AgreementKey> = agreementDao.findStatus(key)

    /**
     * Declared after key and agreementDao, so both are initialized before loadAgreement reads
     * them, because Kotlin runs initializers in declaration order.
     */
    init {
        loadAgreement()
    }

    private fun loadAgreement() {
        val version = APKUtils.getInstance(app).apkVersionName
        val language = LocalManageUtil.getSystemLanguage()
        // The signature covers the same key, version and language values that the request carries.
        val sig = ExtFunction.getAgreementDataSig(key, version, language)
        val req = AgreementReq.AgreementReq01.newBuilder()
            .setKey(key)
            .setAppNumber(1)
            .setClientId("Android")
            .setAppVersion(version)
            .setVersionLanguage(language)
            .setSig(sig)
            .build()
        // The request goes out as the raw protobuf bytes, not as a form or JSON body.
        val body = req.toByteArray().toRequestBody("application/octet-stream".toMediaType())
        ApiClient.post("api/user/getText")
            .cacheMode(CacheMode.NO_CACHE)
            .requestBody(body)
            .execute(object : ProtobufCallback() {
                override fun onNext(t: ResponseBody) {
                    t.apply {
                        val response = AgreementRes.AgreementRes01.parseFrom(byteStream())
                        // A response code other than 1 is passed to the two-argument onError with
                        // the server message, and nothing is stored.
                        if (response.code != 1) {
                            onError(response.code, response.msg)
                        } else {
                            // The insert runs on an IO thread and completes on the main thread;
                            // its result is ignored.
                            agreementDao.insert(
                                AgreementKey(
                                    key,
                                    response.data
                                )
                            ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe()
                        }
                    }
                }

                override fun onError() {}

            })
    }


    class Factory(
        val app: Application,
        val dialog: LoadingDialog,
        val type: String
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts a supertype of AgreementVM, such as ViewModel; any
            // other class throws IllegalStateException.
            if (modelClass.isAssignableFrom(AgreementVM::class.java)) {
                return AgreementVM(app, dialog, type) as T
            }
            throw IllegalStateException("unkown Viewmodel class")
        }

    }
}
