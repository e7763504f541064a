/*
 * Watches responses from the app's own host for HTTP 401 and tries to recover. If a refresh is
 * already marked as started, it first re-sends the request with the token the login service holds
 * now. Otherwise, or if that retry also fails, it posts a signed protobuf body to the
 * refresh-token endpoint. On success, the stored user record and the login service are updated and
 * the request is replayed with the new token. On failure, the stored tokens are blanked, the
 * socket connection is stopped and the 401 is handed back. Both methods lock on the class object,
 * so concurrent 401s are handled one at a time.
 */
package com.valsalix.code.interceptor

import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.base.BaseApplication
import com.valsalix.base.ex.ExtFunction
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.base.utils.LocalManageUtil
import com.valsalix.base.utils.app.APKUtils
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.network.RefrenshTokenRes
import com.valsalix.bean.network.SysUserRefreshTokenDto
import com.valsalix.code.buildBrand
import com.valsalix.code.product
import com.valsalix.code.toTokenMD5
import com.valsalix.network.ApiClient
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.websockt.TransSocket
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The refrensh flag is set when a 401 starts a refresh and cleared by any non-401 response. While
 * it is set, a later 401 is retried with the current token before another refresh is attempted.
 */
class TokenOverdueInterceptor : Interceptor {

    //标志为，防止多次请求 刷新token
    var refrensh : Boolean = false


    /**
     * Holds both the instance lock and the class-object lock. The class lock is the one shared
     * with intercept, which already holds it when calling here; Java monitors are reentrant, so
     * this does not block.
     */
    @Synchronized
    private fun refrenshToken(
        request: Request,
        originalResponse: Response,
        chain: Interceptor.Chain
    ) : Response{
        synchronized(TokenOverdueInterceptor::class.java){

            val loginInfoService =
                ARouter.getInstance().build("/service_user/login_info").navigation() as ILoginInfoService?
            var appVersion = APKUtils.getInstance(BaseApplication.instance).apkVersionName
            // A missing service or refresh token becomes an empty string, so the refresh call is
            // still sent.
            var refrenshToken = loginInfoService?.refreshToken ?: ""

            //获取refrensh 请求的唯一签名
            val refreshTokenSig = ExtFunction.getRefreshTokenSig(
                buildBrand,
                product,
                refrenshToken,
                appVersion,
                LocalManageUtil.getSystemLanguage()
            )

            // The DTO carries the same brand, product, refresh token, app version and language
            // that were fed into the signature above.
            val refrenshTokenReq =
                SysUserRefreshTokenDto.SysUserRefreshTokenDto01.newBuilder().setSig(refreshTokenSig).setBrand(
                    buildBrand
                ).setProduct(product)
                    .setRefreshToken(loginInfoService?.refreshToken ?: "").setAppNumber(1).setClientId("Android")
                    .setAppVersion(appVersion).setVersionLanguage(LocalManageUtil.getSystemLanguage())

            val rBody =
                refrenshTokenReq.build().toByteArray().toRequestBody("application/octet-stream".toMediaType())
            // The call runs synchronously on the interceptor's thread, on a clone of the built
            // call, with response caching turned off.
            val response =
                ApiClient.post("api/user/refreshToken").cacheMode(CacheMode.NO_CACHE).requestBody(rBody).call()
                    .clone().execute()

            val body = response.body()
            val userInfo = MmkvHelper.getObject("user_info", SysUserBean::class.java)
            if (body != null) {
                // The body is parsed as a protobuf message. Code 1 means success; any other code
                // takes the logout branch below.
                val result = RefrenshTokenRes.RefrenshtRes01.parseFrom(body.byteStream())
                if (result.code == 1) {
                    // The stored record is patched only if one exists, but the replay below
                    // happens either way.
                    if (userInfo != null) {
                        userInfo.token = result.data.token
                        userInfo.refreshToken = result.data.refreshToken
                        userInfo.tokenTimeOut = result.data.tokenTimeOut

                        MmkvHelper.putObject("user_info", userInfo)
                        loginInfoService!!.refresh()
                    }

                    // The original request is replayed once with the new hashed token. Its result
                    // is returned even if it is another 401. The 401 is closed first.
                    originalResponse.close()
                    return chain.proceed(request.newBuilder().header("Authorization", result.data.token.toTokenMD5()).build())
                } else {
                    // On a failed refresh, the tokens are blanked rather than the record removed,
                    // and the socket is stopped. The 401 passed in is returned to the caller
                    // unclosed.
                    if (userInfo != null) {
                        userInfo.token = ""
                        userInfo.refreshToken = ""

                        MmkvHelper.putObject("user_info", userInfo)
                        loginInfoService!!.refresh()

                        TransSocket.instance.stopConnect()
                    }
                    return originalResponse
                }
            } else {
                // A missing body is handled the same way as a failed refresh.
                if (userInfo != null) {
                    userInfo.token = ""
                    userInfo.refreshToken = ""

                    MmkvHelper.putObject("user_info", userInfo)
                    loginInfoService!!.refresh()

                    TransSocket.instance.stopConnect()
                }
                return originalResponse
            }

        }

        return originalResponse
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
       // The request is always sent first. The host checks below only decide whether its response
       // is inspected.
       val response = chain.proceed(request)

        if( request.url.toString().contains("http://app.example/api")){
            return response
        }else if(!request.url.toString().contains("http://app.example/")){
            return response
        }

        synchronized(TokenOverdueInterceptor::class.java) {
            //token 过期
            if (response.code == 401) {

                //防止不断请求 刷新token
                if (refrensh){
                    //再次重新请求
                    var loginInfoService =
                        ARouter.getInstance().build("/service_user/login_info").navigation() as ILoginInfoService
                    // The first 401 is closed before the retry. The retry uses whatever token the
                    // service holds now, which an earlier refresh may have replaced. For example,
                    // if two calls fail together, the second one enters after the first has
                    // refreshed, retries with the new token and can succeed without a second
                    // refresh.
                    response.close()
                    var retryResponse =
                        chain.proceed(request.newBuilder().header("Authorization", loginInfoService.token.toTokenMD5()).build())

                    // A second 401 goes to refrenshToken with the retry response. That response is
                    // closed there on success or returned on failure.
                    return if (retryResponse.code == 401) {
                        refrenshToken(request, retryResponse, chain)
                    } else {
                        retryResponse
                    }
                }

                //标志为 正在刷新 token
                refrensh = true

                //刷新 token
                return refrenshToken(request, response, chain)
            } else {
                // Clearing the flag means the next 401 refreshes at once instead of retrying
                // first.
                refrensh = false
                return response
            }
        }
    }

}
