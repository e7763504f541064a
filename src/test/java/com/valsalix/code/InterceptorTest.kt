/*
 * Runs the app's OkHttp interceptors against a MockWebServer and checks three behaviours. Requests
 * to the app's own app/ paths get timezone and Authorization headers. A 401 triggers a token
 * refresh and a replay of the request. A refused refresh clears the stored tokens. Each test sends
 * synchronously through ApiClient and reads requests back with takeRequest in arrival order, so
 * enqueue order must match the order in which the interceptors call the server. The client's
 * refresh flag survives between tests, so refresh tests first call clearRefreshFlag.
 */
package com.valsalix.code

import com.valsalix.AppTest
import com.valsalix.AppTest.url
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.network.RefrenshTokenRes.RefrenshtRes01
import com.valsalix.bean.network.RefrenshTokenRes.RefrenshtRes02
import com.valsalix.bean.network.SysUserRefreshTokenDto.SysUserRefreshTokenDto01
import com.valsalix.network.ApiClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterceptorTest {

    private lateinit var server: MockWebServer

    @Before
    fun start() {
        server = AppTest.server()
        AppTest.startServices()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * The refresh token is "r-" plus the token, so the refresh request body can be checked as
     * "r-old".
     */
    private fun user(token: String) = SysUserBean().apply { this.token = token; refreshToken = "r-$token" }

    /**
     * execute blocks until every interceptor has finished, so all of the send's requests are
     * already queued for takeRequest.
     */
    private fun send(url: String) = ApiClient.post(url).call().execute()

    // The client, and so its refresh flag, outlives a test: a non-401 answer clears the flag.
    private fun clearRefreshFlag() {
        server.enqueue(MockResponse())
        send("app/warm")
        // Taking this warm-up request off the queue lets the test's own takeRequest calls start
        // from its first real request.
        server.takeRequest()
    }

    @Test
    fun signAddsTimezoneAndHashedTokenToAppPathsOnly() {
        AppTest.login(user("tok"))
        // One empty response for each of the three sends below.
        repeat(3) { server.enqueue(MockResponse()) }
        send("app/punishment/getPunishmentInfo")
        send("api/country/getCountryList")
        // An absolute URL for another host still reaches the mock server, as the third takeRequest
        // shows, but without a timezone header.
        send("http://other.example/app/x")
        val app = server.takeRequest()
        assertEquals("tok".toTokenMD5(), app.getHeader("Authorization"))
        assertEquals(java.util.TimeZone.getDefault().id, app.getHeader("timezone"))
        val api = server.takeRequest()
        assertNull(api.getHeader("timezone"))
        assertNull(server.takeRequest().getHeader("timezone"))

        // A user with no token still gets the timezone header but no Authorization.
        AppTest.login(SysUserBean())
        server.enqueue(MockResponse())
        send("app/x")
        val anonymous = server.takeRequest()
        assertEquals(java.util.TimeZone.getDefault().id, anonymous.getHeader("timezone"))
        assertNull(anonymous.getHeader("Authorization"))
    }

    @Test
    fun a401RefreshesTheTokenAndReplaysTheRequest() {
        val service = AppTest.login(user("old"))
        clearRefreshFlag()
        // Queue order: the original 401, then the refresh reply, then the answer to the replayed
        // request.
        server.enqueue(MockResponse().setResponseCode(401).setBody("expired"))
        val data = RefrenshtRes02.newBuilder().setToken("new").setRefreshToken("r-new").setTokenTimeOut(99)
        // Code 1 marks the refresh as accepted. It carries the new token pair and a timeout of 99.
        server.enqueue(AppTest.proto(RefrenshtRes01.newBuilder().setCode(1).setData(data).build()))
        server.enqueue(MockResponse().setBody("done"))

        val response = send("app/x")

        assertEquals("done", response.body()!!.string())
        server.takeRequest()
        val refresh = server.takeRequest()
        assertEquals("http://app.example/api/user/refreshToken", refresh.url)
        // The refresh body is a SysUserRefreshTokenDto01 protobuf holding the old refresh token.
        assertEquals("r-old", SysUserRefreshTokenDto01.parseFrom(refresh.body.readByteArray()).refreshToken)
        assertEquals("new".toTokenMD5(), server.takeRequest().getHeader("Authorization"))
        assertEquals("new", service.token)
        // The new timeout is persisted in MMKV under "user_info", not only in memory.
        assertEquals(99L, MmkvHelper.getObject("user_info", SysUserBean::class.java)!!.tokenTimeOut)
    }

    @Test
    fun aRefusedOrEmptyRefreshClearsTheLoginAndReturnsThe401() {
        val service = AppTest.login(user("old"))
        clearRefreshFlag()
        server.enqueue(MockResponse().setResponseCode(401))
        // Code 0 with no data is a refused refresh: both tokens become empty and the caller
        // receives the original 401.
        server.enqueue(AppTest.proto(RefrenshtRes01.newBuilder().setCode(0).build()))
        assertEquals(401, send("app/x").code())
        assertEquals("", service.token)
        assertEquals("", service.refreshToken)
        // Drains the original request and the refresh request.
        repeat(2) { server.takeRequest() }

        // The flag is still set: the next 401 is first retried with the current token.
        AppTest.login(user("again"))
        // With the flag set, the 401 "expired" is retried once with the same token. That retry
        // gets 401 "still", and the refresh call then gets 500.
        server.enqueue(MockResponse().setResponseCode(401).setBody("expired"))
        server.enqueue(MockResponse().setResponseCode(401).setBody("still"))
        server.enqueue(MockResponse().setResponseCode(500))
        // The caller receives the retry's 401 body, not the refresh's 500.
        assertEquals("still", send("app/y").errorBody()!!.string())
        assertEquals("http://app.example/app/y", server.takeRequest().url)
        val retry = server.takeRequest()
        assertEquals("http://app.example/app/y", retry.url)
        assertEquals("again".toTokenMD5(), retry.getHeader("Authorization"))
        assertEquals("http://app.example/api/user/refreshToken", server.takeRequest().url)
        // The failed refresh clears the token again.
        assertEquals("", service.token)
    }
}
