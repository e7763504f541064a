package com.valsalix

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.bean.login.SysUserBean
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: start the app's services as the host does, and serve the API from MockWebServer. */
object AppTest {

    /** The host creates the manifest's provider when its authority is first resolved. */
    fun startServices() {
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.valsalix.main.service-initializer")?.close()
    }

    /** A server that every http request goes to, through the JVM's proxy settings. */
    fun server(): MockWebServer = MockWebServer().apply {
        start()
        System.setProperty("http.proxyHost", hostName)
        System.setProperty("http.proxyPort", port.toString())
    }

    fun login(user: SysUserBean = SysUserBean()): ILoginInfoService {
        MmkvHelper.putObject("user_info", user)
        return ARouter.getInstance().navigation(ILoginInfoService::class.java).apply { refresh() }
    }

    /** The URL a request was sent to (MockWebServer's path is "/" for proxied requests). */
    val RecordedRequest.url: String
        get() = requestLine.split(' ')[1]

    fun proto(message: com.google.protobuf.MessageLite, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setBody(Buffer().write(message.toByteArray()))

    /** Runs the main looper until [done] holds, waiting for background work; fails after 5 s. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }
}
