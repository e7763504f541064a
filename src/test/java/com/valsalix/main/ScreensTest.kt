/*
 * Robolectric tests for three screens (language setting, agreement text and punishment notice),
 * each driven against a MockWebServer that answers with protobuf bodies. Every test gets a fresh
 * server and started services from AppTest, and begins with an empty database, cleared on a worker
 * thread that is joined before any screen opens. Most answers are queued ahead with enqueue. The
 * punishment tests instead install a dispatcher that routes by path and records every requested
 * URL. Helpers open an activity through its full setup lifecycle, flatten a list adapter into a
 * plain list, and seed a stored agreement text before its screen starts.
 */
package com.valsalix.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.valsalix.AppTest
import com.valsalix.AppTest.url
import com.valsalix.base.utils.LocalManageUtil
import com.valsalix.bean.agreement.AgreementKey
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.network.AgreementReq.AgreementReq01
import com.valsalix.bean.network.AgreementRes.AgreementRes01
import com.valsalix.bean.network.CustomerServiceRes.*
import com.valsalix.bean.network.LocalLanguage.*
import com.valsalix.bean.network.NoDataRes.NoData01
import com.valsalix.bean.network.PunishmentRes.*
import com.valsalix.main.agreement.AgreementActivity
import com.valsalix.main.language.LanguageSettingActivity
import com.valsalix.main.punishment.PunishmentActivity
import com.valsalix.room.DataBaseUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private lateinit var server: MockWebServer
    /**
     * A getter, not a stored value, so each access asks DataBaseUtils for the database again.
     */
    private val db get() = DataBaseUtils.getDefult()
    /**
     * MockWebServer calls the dispatcher on its own threads while the test thread reads this list,
     * so a concurrent list is used.
     */
    private val requested = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        server = AppTest.server()
        AppTest.startServices()
        // The clear runs on a worker thread and is joined, so the tables are empty before any
        // screen starts.
        thread { db.clearAllTables() }.join()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * setup() drives the activity through create, start and resume, so its first requests are
     * already issued when this returns.
     */
    private inline fun <reified T : Activity> open(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * A missing adapter gives an empty list rather than failing, which lets tests poll before the
     * screen has bound its data.
     */
    private fun items(list: ListView) = list.adapter?.let { ad -> (0 until ad.count).map { ad.getItem(it) } } ?: emptyList()

    /**
     * Two languages in a fixed order under the given result code; the tests use 1 for the success
     * case and 0 for the error case.
     */
    private fun languages(code: Int) = AppTest.proto(LocalLanguage01.newBuilder().setCode(code)
        .addData(LocalLanguage02.newBuilder().setLanguageCode("ru").setNativeName("Русский"))
        .addData(LocalLanguage02.newBuilder().setLanguageCode("zh_CN").setNativeName("简体中文")).build())

    private fun agreement(stored: String): TextView {
        // Seeds the stored text under the same key that the screen's request must later carry.
        thread { db.getAgreementDao().insert(AgreementKey("in_privacy", stored)).blockingAwait() }.join()
        val intent = Intent(RuntimeEnvironment.getApplication(), AgreementActivity::class.java).putExtra("type", "privacy")
        val text = open<AgreementActivity>(intent).findViewById<TextView>(R.id.agreement_text)!!
        // The stored text must show before the server answers; with the request still waiting for
        // a queued answer, only the database can supply it.
        AppTest.idleUntil { text.text.toString() == stored }
        return text
    }

    /**
     * Each argument is the result code for one endpoint, so a test can make any of the three calls
     * succeed or fail on its own.
     */
    private fun serve(punishment: Int, service: Int, logout: Int) {
        val pun = PunishmentRes02.newBuilder().setTitle("Banned").setReason("Spam").setRemarks("Appeal by mail").setEndTime("2027-01-01")
        val cs = CustomerServiceRes02.newBuilder().setAvatar("http://app.example/cs.png").setNickname("Help desk")
        val answers = mapOf(
            "app/punishment/getPunishmentInfo" to PunishmentRes01.newBuilder().setCode(punishment).setMsg("No record").setData(pun).build(),
            "app/userInfoTemp/getCustomerServiceInfo" to CustomerServiceRes01.newBuilder().setCode(service).setMsg("Offline").setData(cs).build(),
            "app/user/logout" to NoData01.newBuilder().setCode(logout).build())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requested.add(request.url)
                // The path is looked up after stripping the server prefix; anything else, such as
                // the avatar image, is still recorded but gets a 404.
                return answers[request.url.removePrefix("http://app.example/")]?.let { AppTest.proto(it) } ?: MockResponse().setResponseCode(404)
            }
        }
    }

    @Test
    fun languagesListedAndPicked() {
        // Queued before the screen opens, because the list request goes out during setup.
        server.enqueue(languages(1))
        val activity = open<LanguageSettingActivity>()
        val list = activity.findViewById<ListView>(R.id.language_list)!!
        AppTest.idleUntil { items(list).size == 2 }
        assertEquals(listOf("Русский", "简体中文"), items(list))
        assertEquals("http://app.example/api/versionLanguage/getVerLanguageList", server.takeRequest().url)
        // Position 1 is the second entry, so the chosen code must be zh_CN and the screen closes.
        list.performItemClick(null, 1, 1)
        assertEquals("zh_CN", LocalManageUtil.getSelectLanguage())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun languageErrorCodeStoresNothing() {
        server.enqueue(languages(0))
        val list = open<LanguageSettingActivity>().findViewById<ListView>(R.id.language_list)!!
        server.takeRequest()
        // No view changes to wait for here, so a fixed pause lets the error answer arrive before
        // the main looper is drained.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), items(list))
    }

    @Test
    fun agreementStoredThenServers() {
        val text = agreement("stored")
        // The request has been waiting for a queued answer, so enqueuing now releases it and the
        // fresh text replaces the stored one.
        server.enqueue(AppTest.proto(AgreementRes01.newBuilder().setCode(1).setData("fresh").build()))
        AppTest.idleUntil { text.text.toString() == "fresh" }
        assertEquals("in_privacy", AgreementReq01.parseFrom(server.takeRequest().body.readByteArray()).key)
    }

    @Test
    fun agreementErrorCodeKeepsStored() {
        val text = agreement("stored")
        server.enqueue(AppTest.proto(AgreementRes01.newBuilder().setCode(0).setMsg("No text").setData("fresh").build()))
        // With result code 0 the message is toasted and the text on screen stays the stored one.
        AppTest.idleUntil { ShadowToast.showedToast("No text") }
        assertEquals("stored", text.text.toString())
    }

    @Test
    fun punishmentShownAndLogout() {
        val login = AppTest.login(SysUserBean().apply { token = "tok" })
        // All three endpoints answer with code 1.
        serve(1, 1, 1)
        val activity = open<PunishmentActivity>()
        val b = activity.binding
        AppTest.idleUntil { b.tvTimber.text.isNotEmpty() && b.cutomerServiceNickname.text.isNotEmpty() }
        assertEquals(listOf("Banned", "Spam", "Appeal by mail", "2027-01-01"),
            listOf(b.mainTextview2, b.mainTextview3, b.mainTextview4, b.tvTimber).map { it.text.toString() })
        assertEquals("Help desk", b.cutomerServiceNickname.text.toString())
        // Seeing the avatar URL recorded shows that the nickname's image was fetched through the
        // same server.
        AppTest.idleUntil { "http://app.example/cs.png" in requested }
        b.logout.performClick()
        AppTest.idleUntil { activity.isFinishing }
        // The object returned by login is the one whose token logout clears.
        assertNull(login.token)
    }

    @Test
    fun punishmentErrorCodes() {
        val login = AppTest.login(SysUserBean().apply { token = "tok" })
        serve(0, 0, 0)
        val activity = open<PunishmentActivity>()
        // Both failing answers are toasted, and the fields they would have filled stay empty.
        AppTest.idleUntil { ShadowToast.showedToast("No record") && ShadowToast.showedToast("Offline") }
        assertEquals("", activity.binding.mainTextview2.text.toString())
        assertEquals("", activity.binding.cutomerServiceNickname.text.toString())
        // Logout still finishes the screen and clears the token even though its own answer carries
        // code 0.
        activity.binding.logout.performClick()
        AppTest.idleUntil { activity.isFinishing }
        assertNull(login.token)
    }
}
