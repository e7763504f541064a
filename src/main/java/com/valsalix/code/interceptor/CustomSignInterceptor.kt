/*
 * Adds headers to outgoing OkHttp requests aimed at the app's own host. Each such request gets a
 * timezone header. When the login service holds a token, the request also gets an Authorization
 * header. Requests to other hosts, and requests under that host's api path, are forwarded
 * unchanged.
 */
package com.valsalix.code.interceptor

import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.code.toTokenMD5
import okhttp3.Interceptor
import okhttp3.Response
import java.util.TimeZone

class CustomSignInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The login service is looked up through the router on every request. The cast throws if
        // the route yields nothing.
        val loginInfoService = ARouter.getInstance().build("/service_user/login_info").navigation() as ILoginInfoService

        // The api-path check must come first: those URLs also contain the host prefix, so the
        // second check alone would not exclude them.
        if( chain.request().url.toString().contains("http://app.example/api")){
            return chain.proceed(chain.request().newBuilder().build())
        }else if(!chain.request().url.toString().contains("http://app.example/")){
            return chain.proceed(chain.request().newBuilder().build())
        }

        val token = loginInfoService.token
        if (token.isNullOrEmpty()) {
            return chain.proceed(
                chain.request().newBuilder()
                    .header("timezone", TimeZone.getDefault().id)
                    .build()
            )
        } else {
            // The Authorization value is the token passed through toTokenMD5, not the stored token
            // itself.
            return chain.proceed(
                chain.request().newBuilder()
                    .header("timezone", TimeZone.getDefault().id)
                    .header("Authorization", loginInfoService.token.toTokenMD5()).build()
            )
        }

    }


}
