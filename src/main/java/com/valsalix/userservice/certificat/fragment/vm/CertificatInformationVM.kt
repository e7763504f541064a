/*
 * Backs a certification form screen in which the user enters identity, education, work and contact
 * details. Creating the ViewModel fetches any certification info already stored for the user, and
 * the form also requests an email code, requests an image captcha and verifies the captcha
 * position the user picked. Each request is a signed protobuf body sent through ApiClient with a
 * ProtobufCallback tied to the shared loading dialog, and each outcome is posted to a LiveData
 * that the fragment observes. After handling a value, the fragment is expected to call the
 * matching close method to reset it to null. checkData runs on the client only and returns the
 * bean to submit, or null after showing a toast.
 */
package com.valsalix.userservice.certificat.fragment.vm

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valsalix.base.contract.DialogViewModelContract
import com.valsalix.base.ex.ExtFunction
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.utils.LocalManageUtil
import com.valsalix.base.utils.app.APKUtils
import com.valsalix.base.utils.app.MyAppUtils
import com.valsalix.base.utils.toast.ToastUtil
import com.valsalix.bean.certification.CertificatIntBean
import com.valsalix.bean.login.CodeImageBean
import com.valsalix.bean.network.CodeImageRes
import com.valsalix.bean.network.NoDataRes
import com.valsalix.bean.network.SysEmailApiSendDto
import com.valsalix.bean.network.SysGetVerificationImagesDto
import com.valsalix.bean.network.SysVerificationImagesDto
import com.valsalix.bean.network.ZjInfoRes
import com.valsalix.network.ApiClient
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.callback.ProtobufCallback
import com.valsalix.userservice.R
import com.valsalix.userservice.certificat.fragment.CertificationInformationFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * The type argument only chooses the title text, and the dialog is passed to every request
 * callback so that it tracks each network call.
 */
class CertificatInformationVM constructor(
    val app: Application,
    val dialog: LoadingDialog,
    val type: Int,
    val service: ILoginInfoService
) : AndroidViewModel(app), DialogViewModelContract {
    /**
     * A custom factory is required because the ViewModel takes constructor arguments that the
     * default ViewModelProvider factory cannot supply.
     */
    class Factory constructor(
        val app: Application,
        val dialog: LoadingDialog,
        val type: Int,
        val service: ILoginInfoService
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast below is unchecked but holds once isAssignableFrom passes. Asking this
            // factory for any other class throws instead of returning null.
            if (modelClass.isAssignableFrom(CertificatInformationVM::class.java)) {
                return CertificatInformationVM(
                    app,
                    dialog,
                    type,
                    service
                ) as T
            }
            throw IllegalStateException("unkown viewmodel class")
        }
    }

    //获取图形验证码
    private var _codeImage = MutableLiveData<CodeImageBean>()
    val codeImage: LiveData<CodeImageBean> get() = _codeImage
    /**
     * LiveData hands its last value to every new observer. Clearing it to null keeps a shown
     * captcha from being replayed, so observers must ignore null.
     */
    fun closeCodeImage() {
        _codeImage.value = null
    }
    //网络错误提示
    private var _netWorkError = MutableLiveData<Int>()
    val netWorkError: LiveData<Int> get() = _netWorkError
    fun closeNetWorkError() {
        _netWorkError.value = null
    }
    //图形验证码校验成功
    private var _sendCodeSuccess = MutableLiveData<Int>()
    val sendCodeSuccess: LiveData<Int> get() = _sendCodeSuccess

    /**
     * type 为 0 时返回 R.string.res_int_certificat_title1，否则返回 R.string.res_int_certificat_title2
     */
    fun getTitleText(): Int {
        // Only 0 selects the first title; any other value, such as 1 or -1, falls to the second.
        return if (type == 0 )R.string.res_int_certificat_title1 else R.string.res_int_certificat_title2
    }

    fun closeSendCodeSucces() {
        _sendCodeSuccess.value = null
    }
    //网络状态
    private var _netWorkStatus = MutableLiveData<Int>()
    val netWorkStatus: LiveData<Int> get() = _netWorkStatus
    fun closeNetWorkStatus() {
        _netWorkStatus.value = null
    }

    //国际版认证
    private var _certificatIntNetworkBean = MutableLiveData<ZjInfoRes.ZjInfoRes02?>()
    val certificatIntNetworkBean: LiveData<ZjInfoRes.ZjInfoRes02?> get() = _certificatIntNetworkBean

    /**
     * Fetches the raw response on the io scheduler and observes it on the main thread, which
     * LiveData.setValue requires. Code 1 posts the stored data, or null when there is none. Any
     * other code, like a transport failure, sets netWorkStatus to 1.
     */
    fun loadData() {
        ApiClient.post("app/userInfoTemp/getIntermediateByUserId").cacheMode(CacheMode.NO_CACHE)
            .raw().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ProtobufCallback(dialog) {
                override fun onNext(t: ResponseBody) {
                    val response = ZjInfoRes.ZjInfoRes01.parseFrom(t.byteStream())
                    when (response.code) {
                        1 -> {
                            // An empty name is read as "no stored record", so observers receive
                            // null rather than a half-empty object.
                            if (response.data.name.isEmpty()) {
                                _certificatIntNetworkBean.value = null
                            } else {
                                _certificatIntNetworkBean.value = response.data
                            }
                        }
                        else -> {
                            onError()
                        }
                    }
                }

                override fun onError() {
                    _netWorkStatus.value = 1
                }
            })
    }

    //发送邮件验证码
    private var _codeEmailType = MutableLiveData<Boolean?>()
    val codeEmailType: LiveData<Boolean?> get() = _codeEmailType

    /**
     * Runs once per ViewModel instance. A screen rotation reuses the retained ViewModel and does
     * not fetch again.
     */
    init {
        loadData()
    }

    fun closeEmailCode() {
        _codeEmailType.value = null
    }

    /**
     *点击获取邮箱验证码
     */
    fun sendCodeForEmail(email: String) {
        val apkVersionName = APKUtils.getInstance(app).apkVersionName
        // The signature is computed over the type "rz", the email, the app version and the system
        // language. The message below carries the same four values, so changing one place without
        // the other makes them disagree.
        val sendEmailSig = ExtFunction.getSendEmailSig(
            "rz",
            email,
            apkVersionName,
            LocalManageUtil.getSystemLanguage()
        )
        val postSendEmail = SysEmailApiSendDto.SysEmailApiSendDto01.newBuilder()
            .setSig(sendEmailSig)
            .setType("rz")
            .setEmailAddress(email)
            .setAppNumber(1)
            .setClientId("Android")
            .setAppVersion(apkVersionName)
            .setVersionLanguage(LocalManageUtil.getSystemLanguage())
            .build()
        // The protobuf message is serialized to bytes and sent as an octet-stream body, as in
        // every request in this class.
        val body = postSendEmail.toByteArray().toRequestBody("application/octet-stream".toMediaType())
        ApiClient.post("api/email/sendAuthCode").cacheMode(CacheMode.NO_CACHE)
            .upRequestBody(body)
            .request(object : ProtobufCallback(dialog) {
                override fun onError() {
                    // A failed send gives false and a server code of 1 gives true. Null, set by
                    // closeEmailCode, means there is no pending result.
                    _codeEmailType.value = false
                }

                override fun onNext(t: ResponseBody) {
                    when (NoDataRes.NoData01.parseFrom(t.byteStream()).code) {
                        1 -> {
                            _codeEmailType.value = true
                        }
                        else -> {
                            onError()
                        }
                    }
                }
            })
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, showing "please enter"
     * followed by that field's label and returning null. For example, with name and school both
     * empty, only the name toast appears. Only emptiness is checked, never format. The country
     * must have a non-empty code, English name and name, though only its code reaches the bean.
     */
    fun checkData(
        country: CertificationInformationFragment.Country?,
        idCard:String,
        name: String,
        school: String,
        major: String,
        familyAddress: String,
        companyAddress: String,
        company: String,
        position: String,
        emailAddress: String,
        smsCode: String,
        emailCode: String
    ): CertificatIntBean? {
        if (null == country) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text1))
            return null
        }
        if (TextUtils.isEmpty(country.code) || TextUtils.isEmpty(country.enName) || TextUtils.isEmpty(country.name)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text1))
            return null
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text2) )
            return null
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.service_bind_card_name))
            return null
        }
        if (TextUtils.isEmpty(school)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text3))
            return null
        }
        if (TextUtils.isEmpty(major)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text4) )
            return null
        }
        if (TextUtils.isEmpty(familyAddress)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_data_card_4_text1))
            return null
        }
        if (TextUtils.isEmpty(companyAddress)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_data_card_4_text2) )
            return null
        }
        if (TextUtils.isEmpty(company)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text6) )
            return null
        }
        if (TextUtils.isEmpty(position)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text7) )
            return null
        }
        if (TextUtils.isEmpty(emailAddress)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_int_certificat_text8) )
            return null
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.service_verification_code) )
            return null
        }
        if (TextUtils.isEmpty(emailCode)) {
            ToastUtil.toastShortMessage(app.getString(R.string.res_please_enter) + app.getString(R.string.res_enter_email_code) )
            return null
        }
        // Positional construction: the third argument and the last five are always null here, so
        // argument order must match CertificatIntBean's constructor exactly.
        return CertificatIntBean(
            country.code,
            idCard,
            null,
            name,
            school,
            major,
            familyAddress,
            companyAddress,
            company,
            position,
            emailAddress,
            smsCode,
            emailCode,
            null,
            null,
            null,
            null,
            null
        )
    }

    //图形验证码
    fun verification(
        countryCode: String,
        phoneCode: String,
        phone: String,
        x: Int,
        y: Int
    ) {
        // The phone passes through MyAppUtils.getPhotoNumber before it is signed and sent, so the
        // signature and the message both use the converted number.
        val phoneNumber = MyAppUtils.getPhotoNumber(phone)
        val apkVersionName = APKUtils.getInstance(app).apkVersionName
        // The signature covers the tapped x and y, the type "zzrz", the number, the phone code,
        // the country code, the version and the language. These are the same values set on the
        // message below.
        val sendSmsSig = ExtFunction.getCheckVerificationImageSig(
            x, y,
            "zzrz",
            phoneNumber, phoneCode, countryCode,
            apkVersionName,
            LocalManageUtil.getSystemLanguage()
        )
        val checkImage = SysVerificationImagesDto.SysVerificationImagesDto01.newBuilder()
            .setSig(sendSmsSig)
            .setMobile(phoneNumber)
            .setX(x)
            .setY(y)
            .setType("zzrz")
            .setCountryCode(countryCode)
            .setAppNumber(1)
            .setClientId("Android")
            .setAppVersion(apkVersionName)
            .setMobileCode(phoneCode)
            .setVersionLanguage(LocalManageUtil.getSystemLanguage())
            .build()
        val body = checkImage.toByteArray().toRequestBody("application/octet-stream".toMediaType())
        // Delegates to the private overload, which owns the network call and result handling.
        verification(
            body
        )
    }

    /**
     * 获取图形验证码
     */
    fun getCodeImage(phoneCode: String, phone: String) {
        // Unlike verification, this request is signed without a type or country code and sets
        // neither field on its message.
        val phoneNumber = MyAppUtils.getPhotoNumber(phone)
        val apkVersionName = APKUtils.getInstance(app).apkVersionName
        val verificationImageSig = ExtFunction.getVerificationImageSig(
            phoneNumber, phoneCode, apkVersionName,
            LocalManageUtil.getSystemLanguage()
        )
        val getImage = SysGetVerificationImagesDto.SysGetVerificationImagesDto01.newBuilder()
            .setSig(verificationImageSig)
            .setMobile(phoneNumber)
            .setMobileCode(phoneCode)
            .setAppNumber(1)
            .setClientId("Android")
            .setAppVersion(apkVersionName)
            .setVersionLanguage(LocalManageUtil.getSystemLanguage())
            .build()
        val body = getImage.toByteArray().toRequestBody("application/octet-stream".toMediaType())
        getCodeImage(
            body
        )
    }

    /**
     * 请求图形验证码
     */
    private fun getCodeImage(requestHashMap: RequestBody) {
        // On code 1, posts a CodeImageBean built from the x and y in the response. Any failure,
        // whether transport or server code, sets netWorkError to 1.
        ApiClient.post("api/verificationImages/getVerificationImages").cacheMode(CacheMode.NO_CACHE)
        .upRequestBody(requestHashMap).request(object : ProtobufCallback(dialog) {
            override fun onError() {
                _netWorkError.value = 1
            }

            override fun onNext(t: ResponseBody) {
                // The dialog is dismissed explicitly before the response is parsed and handled.
                dialog.dismiss()
                val response = CodeImageRes.CodeImageRes01.parseFrom(t.byteStream())
                when (response.code) {
                    1 -> {
                        _codeImage.value = CodeImageBean(
                            x = response.data.x, y = response.data.y
                        )
                    }

                    else -> {
                        // A non-1 server code reuses the no-argument onError, so the UI sees the
                        // same value, 1, as for a transport failure and cannot tell them apart.
                        onError()
                    }

                }
            }

        })
    }

    private fun verification(
        requestHashMap: RequestBody
    ) {
        // A server code of 1 posts 1 to sendCodeSuccess, signalling that the captcha position was
        // accepted.
        ApiClient.post("api/verificationImages/verificationImages").cacheMode(CacheMode.NO_CACHE)
        .upRequestBody(requestHashMap).request(object : ProtobufCallback(dialog) {
            override fun onError() {
                _netWorkError.value = 1
            }

            override fun onNext(t: ResponseBody) {
                dialog.dismiss()
                val response = NoDataRes.NoData01.parseFrom(t.byteStream())
                when (response.code) {
                    1 -> {
                        _sendCodeSuccess.value = 1
                    }

                    else -> {
                        // Rejections go to ProtobufCallback's two-argument onError with the
                        // server's code and message, not to the no-argument override above that
                        // sets netWorkError.
                        onError(response.code, response.msg)
                    }

                }
            }
        })
    }

    /**
     * 修改手机号码去掉首位0
     */
    fun phoneCode(phoneCode: String): String {
        // Strips at most one leading "0": "0612" becomes "612" and "00612" becomes "0612". An
        // empty string makes substring(0, 1) throw StringIndexOutOfBoundsException.
        return if ("0" == phoneCode.substring(0, 1)) {
            phoneCode.substring(1)
        } else {
            phoneCode
        }
    }
}
