/*
 * Keeps the region list for a region picker and downloads the illegal-text entries for a chosen
 * region. On creation the view model reads regions from the Room cache and falls back to getData.
 * getData posts a signed protobuf request, keeps a fixed set of country codes, publishes the
 * result and rewrites the cache. Every region list passes through onDataLoadFinish, which sorts it
 * off the main thread and then posts it to list. getIllegalTextLevel fetches entries for one
 * region, and insert and insertList hand them to IllegalTextService, replace the illegal-text
 * table and report through illagelStatus.
 */
package com.valsalix.main.region

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valsalix.base.viewmodel.DialogViewModelContract
import com.valsalix.base.ex.ExtFunction
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.base.utils.LocalManageUtil
import com.valsalix.base.utils.PinyinUtils
import com.valsalix.base.utils.app.APKUtils
import com.valsalix.bean.illegal.IllegalTextBean
import com.valsalix.bean.illegal.asIllegal
import com.valsalix.bean.network.IllegalTextResponse
import com.valsalix.bean.network.RegionResponse
import com.valsalix.bean.network.SysCountryGetListDto
import com.valsalix.bean.region.RegionBean
import com.valsalix.code.util.IllegalTextService
import com.valsalix.network.ApiClient
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.callback.ProtobufCallback
import com.valsalix.network.exception.ApiException
import com.valsalix.network.observer.ApiObserver
import com.valsalix.room.DataBase
import com.valsalix.room.DataBaseUtils
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Creating an instance starts the cache read and may start a network call. The LoadingDialog is
 * used only by the illegal-text request, which hands it to its callback and dismisses it once a
 * response arrives.
 */
class RegionVm(val app: Application, override val dialog: LoadingDialog) : AndroidViewModel(app),
    DialogViewModelContract {
    /**
     * Default Room database used for the region table; the illegal-text table is reached through
     * DataBaseUtils.getDefult() again in insert and insertList.
     */
    private var database: DataBase = DataBaseUtils.getDefult()
    private var _list = MutableLiveData<List<RegionBean>>()
    val list: LiveData<List<RegionBean>> get() = _list
    val recomendList = mutableListOf<RegionBean>()
    /**
     * Set to 1 only when the country-list request fails; nothing in this class resets it.
     */
    private var _networkStatus = MutableLiveData<Int>()
    val networkStatus: LiveData<Int> get() = _networkStatus
    /**
     * Becomes 1 after illegal-text entries are stored and 2 when their request fails.
     */
    private var _illagelStatus = MutableLiveData<Int>()
    val illagelStatus: LiveData<Int> get() = _illagelStatus
    private val dataList = ArrayList<RegionBean>()

    /**
     * Passes the Application and the LoadingDialog into the view model; any other requested class
     * throws IllegalStateException.
     */
    class Factory(val app: Application, val dialog: LoadingDialog) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(RegionVm::class.java)) {
                return RegionVm(app, dialog) as T
            }
            throw IllegalStateException("unkown viewmodel class")
        }

    }

    init {
        // Show the cached regions first; load them from the server when none are cached or readable
        database.getRegionDao().findForAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<List<RegionBean>> {
                override fun onSubscribe(d: Disposable) {

                }

                // An empty cache loads from the server, as a read error does.
                override fun onSuccess(t: List<RegionBean>) {
                    if (t.isEmpty()) getData()
                    // onDataLoadFinish ignores an empty list, so on an empty cache only the later
                    // server result fills list.
                    onDataLoadFinish(t)
                    // The DAO delete gets "a" after the cached list has been handed on; its
                    // outcome, errors included, is ignored.
                    database.getRegionDao().delete("a").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : CompletableObserver {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                            }

                        })
                }

                override fun onError(e: Throwable) {
                    getData()
                }

            })
    }

    fun getData() {
        var countryCode = LocalManageUtil.getSystemLanguage()
        val versionName = APKUtils.getInstance(app).apkVersionName
        // The signature is built from the same code, app version and language that the body
        // carries, and here the code is the system language itself.
        val reginListSig =
            ExtFunction.getReginListSig(
                countryCode,
                versionName,
                LocalManageUtil.getSystemLanguage()
            )
        val body = SysCountryGetListDto.SysCountryGetListDto01.newBuilder().setSig(reginListSig)
            .setCode(countryCode).setAppNumber(1).setClientId("Android").setAppVersion(versionName)
            .setVersionLanguage(LocalManageUtil.getSystemLanguage()).build().toByteArray()
        val requestBody = body.toRequestBody("application/octet-stream".toMediaType())
        // NO_CACHE makes each call reach the server; the callback receives the raw body and parses
        // the protobuf itself.
        ApiClient.post("api/country/getCountryList").cacheMode(CacheMode.NO_CACHE)
            .requestBody(requestBody)
            .execute(object : ProtobufCallback() {
                override fun onError() {
                    // Only flags the failure; list keeps whatever it held, such as cached regions.
                    _networkStatus.setValue(1)
                }

                @SuppressLint("LogNotTimber")
                override fun onNext(t: ResponseBody) {
                    val regionResponse = RegionResponse.RegionResponse01.parseFrom(t.byteStream())
                    // Any code other than 1 goes to the callback's onError with the server's code
                    // and message, and list and cache stay untouched.
                    if (regionResponse.code != 1) {
                        onError(regionResponse.code, regionResponse.msg)
                        return
                    }
                    val list = ArrayList<RegionBean>()
                    // Only these countries are offered
                    for (region in regionResponse.dataList) {
                        for (code in listOf("BY", "CN", "KG", "KZ", "RU", "TJ", "TM", "UZ")) {
                            // A region can match at most one of the distinct codes, so it is added
                            // once. Rows with letter "a" are dropped: RU with letter R is kept,
                            // while RU with letter a and DE are not.
                            if (region.pinyinInitialLetter != "a" && region.countryCode == code)
                                list.add(
                                    RegionBean(
                                        region.countryCode,
                                        region.enName,
                                        region.showName,
                                        region.mobileCode,
                                        region.pinyinInitialLetter,
                                        region.ossFlag
                                    )
                                )
                        }

                    }
                    recomendList.clear()

                    if (!MmkvHelper.mmkv.decodeBool("/Recommend", true))
                        list.removeAll(recomendList)

                    // Published before the cache is rewritten, so the screen does not wait on the
                    // database.
                    onDataLoadFinish(list)
                    // Clear, then insert: the insert runs on either outcome of the clear, and its
                    // own result is not observed.
                    database.getRegionDao().clear().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : CompletableObserver {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onComplete() {
                                database.getRegionDao().insertAll(list)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe()
                            }

                            override fun onError(e: Throwable) {
                                database.getRegionDao().insertAll(list)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe()
                            }

                        })
                }
            })
    }

    /**
     * Uses the same request shape as getData, but with the region's code in place of the system
     * language as the code.
     */
    fun getIllegalTextLevel(regionBean: RegionBean) {
        // For letter "a" entries only the part before the first "/" is kept, so "KZ/x" becomes
        // "KZ"; a code without "/" stays whole. The bean itself is changed, so callers see the
        // shortened code.
        if (regionBean.pinyinInitialLetter == "a") {
            regionBean.countryCode = regionBean.countryCode.split("/")[0]
        }
        val countryCode = regionBean.countryCode
        val versionName = APKUtils.getInstance(app).apkVersionName
        val reginListSig =
            ExtFunction.getReginListSig(
                countryCode,
                versionName,
                LocalManageUtil.getSystemLanguage()
            )
        val body = SysCountryGetListDto.SysCountryGetListDto01.newBuilder().setSig(reginListSig)
            .setCode(countryCode).setAppNumber(1).setClientId("Android")
            .setAppVersion(versionName)
            .setVersionLanguage(LocalManageUtil.getSystemLanguage()).build().toByteArray()
        val requestBody = body.toRequestBody("application/octet-stream".toMediaType())
        ApiClient.post("api/illegalText/getIllegalText").cacheMode(CacheMode.NO_CACHE)
            .requestBody(requestBody)
            .execute(object : ProtobufCallback(dialog) {
                override fun onError() {
                    // Reports failure as 2, which observers of illagelStatus can tell apart from
                    // success.
                    _illagelStatus.setValue(2)
                }

                override fun onNext(t: ResponseBody) {
                    // Dismissed before parsing, so the dialog also closes when the server code
                    // turns out not to be 1.
                    dialog.dismiss()
                    val illegalTextResponse =
                        IllegalTextResponse.IllegalTextResponse01.parseFrom(t.byteStream())
                    if (illegalTextResponse.code != 1) {
                        onError(illegalTextResponse.code, illegalTextResponse.msg)
                        return
                    }
                    val illegalTextData = illegalTextResponse.data
                    // The update time is stored per region under its possibly shortened code, so
                    // regions keep separate timestamps.
                    MmkvHelper.mmkv.encode(
                        regionBean.countryCode + "/illegal_updata_time",
                        illegalTextData.updateTime
                    )
                    // Private and public entries are mapped to the same bean type; asIllegal
                    // combines the two lists before insert.
                    val privateDataList = illegalTextData.privateDataList.map {
                        IllegalTextBean(
                            it.cId, it.status, it.content, it.level,
                            it.countryCode
                        )
                    }.toMutableList()
                    val publicDataList = illegalTextData.publicDataList.map {
                        IllegalTextBean(
                            it.cId, it.status, it.content, it.level,
                            it.countryCode
                        )
                    }.toMutableList()
                    insert(
                        asIllegal(privateDataList, publicDataList)
                    )
                }

            })


    }

    fun insert(list: List<IllegalTextBean>) {
        // The in-memory copy is set first, so IllegalTextService holds the new entries even if the
        // database write fails.
        IllegalTextService.setIllegalTextList(list.toMutableList())
        // Clears the whole illegal-text table, not just this region's rows; insertList runs after
        // the clear whether it succeeded or failed.
        DataBaseUtils.getDefult().getIllegalDao().clear().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                    insertList(list)
                }

                override fun onError(e: Throwable) {
                    insertList(list)
                }

            })
    }

    /**
     * Only a successful insert records the version and reports 1; with no error callback, a failed
     * insert reports no status at all.
     */
    @SuppressLint("CheckResult")
    fun insertList(list: List<IllegalTextBean>) {
        DataBaseUtils.getDefult().getIllegalDao().insertList(list)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Stores the current app version name under "illegal_text_version" before
                // observers are told.
                MmkvHelper.mmkv
                    .encode("illegal_text_version", APKUtils.getInstance(app).apkVersionName)
                _illagelStatus.setValue(1)

            }
    }

    /**
     * An empty list returns at once, leaving list as it was; otherwise the ordered list is posted
     * to list.
     */
    fun onDataLoadFinish(list: List<RegionBean>) {
        if (list.isEmpty()) {
            return
        }
        dataList.clear()

        // Letter recomputation and sorting run on the IO scheduler, and only the finished list
        // comes back to the main thread.
        Observable.just(list).observeOn(Schedulers.io()).flatMap { items: List<RegionBean> ->
            val selectLanguage = LocalManageUtil.getSelectLanguage()
            // Only for Chinese UI languages is the letter re-derived from the first character of
            // showName. Entries with an empty name, or with an empty lookup result, keep the
            // server letter. The beans are changed in place, so the caller's list sees the new
            // letters.
            if (selectLanguage == "zh_CN"
                || selectLanguage == "zh_TW"
            ) {
                for (i in 0 until items.size) {
                    if (items[i].pinyinInitialLetter == "a") {
                        // a字段不处理
                        continue
                    }
                    if (TextUtils.isEmpty(items[i].showName)) {
                        continue
                    }
                    val sortLetter =
                        PinyinUtils.getAlpha(items[i].showName.substring(0, 1))
                    if (!TextUtils.isEmpty(sortLetter)) {
                        items[i].pinyinInitialLetter = sortLetter
                    }
                }
            }
            // Letter "a" entries come first in their incoming order, followed by the rest sorted
            // by RegionBean's own ordering; for example x(a), y(R), z(a) gives x, z, then y.
            val letterList: MutableList<RegionBean> = ArrayList()
            val otherList = ArrayList<RegionBean>()
            for (bean in items) {
                if (bean.pinyinInitialLetter == "a") {
                    letterList.add(bean)
                } else {
                    otherList.add(bean)
                }
            }
            otherList.sort()
            letterList.addAll(otherList)
            Observable.just(letterList)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
            object : ApiObserver<List<RegionBean>>() {
                override fun onNext(t: List<RegionBean>) {
                    super.onNext(t)
                    // setValue is allowed here because the chain has switched back to the main
                    // thread.
                    _list.setValue(t.toMutableList())
                }

                // Errors are swallowed, so list keeps its previous value.
                override fun onError(e: ApiException?) {
                }

            })
    }

}
