/*
 * Backs a punishment screen with three server calls whose results are published as read-only
 * LiveData over private mutable holders. loadData fills punishmentBean and getCustomserService
 * fills customerService. Each parses a protobuf reply and publishes its data only when the reply
 * code is 1, and closePun clears the punishment value again. logout sends a signed description of
 * the device and sets logout to true once the call ends. Every request passes the shared
 * LoadingDialog into its callback and is observed on the main thread, where the LiveData values
 * are set.
 */
package com.valsalix.main.punishment

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.valsalix.base.contract.DialogViewModelContract
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.bean.network.CustomerServiceRes
import com.valsalix.bean.network.LogoutReq
import com.valsalix.bean.network.NoDataRes
import com.valsalix.bean.network.PunishmentRes
import com.valsalix.code.getBuildBrand
import com.valsalix.code.getProduct
import com.valsalix.code.logoutSing
import com.valsalix.network.ApiClient
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.callback.ProtobufCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class PunishmentVM(val app: Application, val dialog: LoadingDialog) :
    AndroidViewModel(app), DialogViewModelContract {


    private var _punishmentBean = MutableLiveData<PunishmentRes.PunishmentRes02>()
    val punishmentBean: LiveData<PunishmentRes.PunishmentRes02>
        get() = _punishmentBean

    private var _customerService = MutableLiveData<CustomerServiceRes.CustomerServiceRes02>()
    val customerService: LiveData<CustomerServiceRes.CustomerServiceRes02>
        get() = _customerService

    private var _logout = MutableLiveData<Boolean>()
    val logout: LiveData<Boolean>
        get() = _logout


    /**
     * Setting null makes observers of punishmentBean receive null, so they have to treat null as
     * the closed state.
     */
    fun closePun() {
        _punishmentBean.value = null
    }

    /**
     * Sends no request body. A code other than 1 passes the server code and message to the
     * callback's two-argument onError, and customerService keeps its previous value.
     */
    fun getCustomserService() {
        ApiClient.request("app/userInfoTemp/getCustomerServiceInfo")
            .cacheMode(CacheMode.NO_CACHE)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProtobufCallback(dialog) {
                override fun onError() {

                }

                override fun onNext(t: ResponseBody) {
                    val response = CustomerServiceRes.CustomerServiceRes01.parseFrom(t.byteStream())
                    if (response.code != 1) {
                        onError(response.code, response.msg)
                        return
                    }
                    // The value is set directly rather than posted, which LiveData allows only on
                    // the main thread; the observeOn(mainThread) above is what makes this hold.
                    _customerService.value = response.data
                }
            })
    }

    fun loadData() {
        ApiClient.request("app/punishment/getPunishmentInfo")
            .cacheMode(CacheMode.NO_CACHE)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProtobufCallback(dialog) {
                override fun onError() {

                }

                override fun onNext(t: ResponseBody) {
                    val response = PunishmentRes.PunishmentRes01.parseFrom(t.byteStream())
                    if (response.code != 1) {
                        onError(response.code, response.msg)
                        return
                    }

                    // Like customerService, this is set directly on the main thread, and a
                    // rejected reply leaves the previous punishment data in place.
                    _punishmentBean.value = response.data
                }
            })
    }

    // Logout is reported as done even when the request fails
    fun logout() {
        // The signature is computed from the same brand, client id and product that are set as
        // fields, so the server can check it against the request.
        val logoutReq = LogoutReq.LogoutReq01.newBuilder()
            .setBrand(getBuildBrand())
            .setClientId("Android")
            .setProduct(getProduct())
            .setMd5Sig(logoutSing(getBuildBrand(), "Android", getProduct()))
            .build()

        ApiClient.request("app/user/logout")
            .cacheMode(CacheMode.NO_CACHE)
            .body(logoutReq.toByteArray().toRequestBody("application/octet-stream".toMediaType()))
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProtobufCallback(dialog) {
                override fun onError() {
                    _logout.value = true
                }

                override fun onNext(t: ResponseBody) {
                    val response = NoDataRes.NoData01.parseFrom(t.byteStream())
                    if (response.code != 1) {
                        // A rejected reply calls the no-argument onError above, which is how
                        // rejections also end with logout set to true.
                        onError()
                        return
                    }
                    _logout.value = true
                }
            })
    }

    class Factory(val app: Application, val dialog: LoadingDialog) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a PunishmentVM through an unchecked cast for any requested class it can be
            // assigned to; any other class raises IllegalAccessException.
            if (modelClass.isAssignableFrom(PunishmentVM::class.java)) {
                return PunishmentVM(app, dialog) as T
            }
            throw IllegalAccessException("Unkown viewmodel class")
        }

    }
}
