/*
 * Serves the logged-in user's fields from a SysUserBean cached in memory. ARouter's call to init
 * fills the cache, and refresh reloads it from the MMKV key "user_info". When nothing is stored,
 * the cache is an empty SysUserBean: the String getters return "", while getToken and
 * getRefreshToken return null.
 */
package com.valsalix.base.services

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.bean.login.SysUserBean

@Route(path = "/service_user/login_info")
class LoginInfoService : ILoginInfoService {

    /**
     * Volatile, so readers on other threads see a bean swapped in by refresh.
     */
    @Volatile
    private var user = SysUserBean()

    override fun init(context: Context?) = refresh()

    override fun refresh() {
        user = MmkvHelper.getObject("user_info", SysUserBean::class.java) ?: SysUserBean()
    }

    override fun getToken(): String? = user.token

    override fun getRefreshToken(): String? = user.refreshToken

    override fun getUserCountryCode(): String = user.countryCode ?: ""

    override fun getUserMobileCode(): String = user.mobileCode ?: ""

    override fun getPhoneNumber(): String = user.phoneNumber ?: ""

    override fun getUserId(): String = user.userId ?: ""

    override fun isTeenagers() = user.teenagers

    override fun getAutoBroadcastGroup() = user.autoBroadcastGroup

    override fun getLanguage(): String = user.language ?: ""

    override fun isPlayVoice() = user.playVoice
}
