/*
 * Robolectric tests for region picking and sensitive word filtering. The region screen either
 * loads its list from the server, and stores what it shows in the database, or shows rows already
 * stored without any request. Picking a row does one of two things. On a first run it fetches the
 * word list and opens the main screen. Otherwise it posts the chosen country on the event bus and
 * closes. A separate test drives IllegalTextService directly, seeding words in the database and
 * the in-memory lists, to show which words are found, which are masked and how status updates
 * change them.
 */
package com.valsalix.main.region

import android.content.Intent
import android.view.View
import android.widget.ListView
import com.valsalix.AppTest
import com.valsalix.AppTest.url
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.bean.illegal.IllegalTextBean
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.network.IllegalTextResponse.*
import com.valsalix.bean.network.RegionResponse.*
import com.valsalix.bean.region.RegionBean
import com.valsalix.code.util.IllegalTextService as Words
import com.valsalix.main.MainActivity
import com.valsalix.main.R
import com.valsalix.main.SplashActivity
import com.valsalix.room.DataBaseUtils
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import com.valsalix.userservice.certificat.fragment.CertificationInformationFragment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RegionTest {

    private lateinit var server: MockWebServer
    private val db get() = DataBaseUtils.getDefult()

    @Before
    fun start() {
        server = AppTest.server()
        AppTest.startServices()
        thread { db.clearAllTables() }.join()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Each triple is country code, show name and initial letter, and the list is always sent with
     * result code 1.
     */
    private fun regions(vararg r: Triple<String, String, String>) = AppTest.proto(RegionResponse01.newBuilder().setCode(1)
        .apply { r.forEach { addData(RegionResponse02.newBuilder().setCountryCode(it.first).setShowName(it.second).setPinyinInitialLetter(it.third)) } }
        .build())

    /**
     * Builds a word with the given id, content and country code; status defaults to 1, the value
     * the tests use for an active entry.
     */
    private fun word(id: String, content: String, code: String, status: String = "1") = IllegalTextBean(id, status, content, null, code)

    /**
     * The isFirst extra is put on whatever intent is passed, so a test can reuse the intent the
     * splash screen started.
     */
    private fun open(isFirst: Boolean, intent: Intent = Intent(RuntimeEnvironment.getApplication(), RegionActivity::class.java)) =
        Robolectric.buildActivity(RegionActivity::class.java, intent.putExtra("isFirst", isFirst)).setup().get()

    private fun list(a: RegionActivity) = a.findViewById<ListView>(R.id.region_list)!!

    /**
     * A missing adapter yields an empty list, so callers can poll before data is bound.
     */
    private fun shown(a: RegionActivity) = list(a).adapter?.let { ad -> (0 until ad.count).map { ad.getItem(it) } } ?: emptyList()

    @Test
    fun sensitiveWords() {
        // The user's country is KZ, so only the KZ words in the database should take effect.
        AppTest.login(SysUserBean().apply { countryCode = "KZ" })
        thread { db.getIllegalDao().insertList(listOf(word("1", "foo", "KZ"), word("2", "bar", "KZ"), word("3", "baz", "RU"))).blockingAwait() }.join()
        // The first list starts empty so that only the stored words and the second list's single
        // entry are in play.
        Words.setIllegalTextList(mutableListOf())
        Words.setIllegalTextList2(mutableListOf("qux"))
        // A later start: the main screen loads the stored words.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Once "foo" is found, the stored KZ words are loaded, while the RU word "baz" must stay
        // unknown.
        AppTest.idleUntil { Words.isReplaceContext("a foo") }
        assertFalse(Words.isReplaceContext("a baz"))
        // The second list's word matches as part of a longer word.
        assertTrue(Words.isReplaceContext("quxes"))
        val warning = RuntimeEnvironment.getApplication().getString(R.string.res_there_are_sensitive_words)
        // replaceContent gives the warning string when any word is present and the input unchanged
        // otherwise.
        assertEquals(warning, Words.replaceContent("bar!"))
        assertEquals("clean", Words.replaceContent("clean"))
        // Stored words are masked with one asterisk per letter, while the second list's word is
        // found but left as it is.
        assertEquals("*** and *** qux", Words.replaceContext("foo and bar qux"))

        // The expected string below shows what each status does: 1 adds a word, 2 replaces the
        // content for an existing id, 3 removes it, and an entry with status 4 is not masked.
        Words.updata(word("4", "new", "KZ"))
        Words.updata(word("1", "fooo", "KZ", "2"))
        Words.updata(word("2", "bar", "KZ", "3"))
        Words.updata(word("5", "zzz", "KZ", "4"))
        assertEquals("*** **** bar zzz", Words.replaceContext("new fooo bar zzz"))
    }

    @Test
    fun firstRunLoadsRegionsThenWords() {
        // Without the stored word list version, the splash screen sends the user to the region
        // screen instead of the main screen.
        MmkvHelper.mmkv.removeValueForKey("illegal_text_version")
        val next = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get()).nextStartedActivity
        assertEquals(RegionActivity::class.java.name, next.component!!.className)

        MmkvHelper.mmkv.encode("select_language", "zh_CN")
        // Five regions are sent, but the screen is expected to show only three, in the order RU,
        // KZ, CN, and to store the same three rows.
        server.enqueue(regions(Triple("US", "美国", "M"), Triple("RU", "俄罗斯", "Z"), Triple("CN", "中国", "A"),
            Triple("KZ", "哈萨克斯坦", "B"), Triple("BY", "白俄罗斯", "a")))
        val activity = open(next.getBooleanExtra("isFirst", false), next)
        AppTest.idleUntil { shown(activity).isNotEmpty() }
        assertEquals(listOf("俄罗斯", "哈萨克斯坦", "中国"), shown(activity))
        assertEquals("http://app.example/api/country/getCountryList", server.takeRequest().url)
        AppTest.idleUntil { db.getRegionDao().findForAll().subscribeOn(Schedulers.io()).blockingGet().size == 3 }

        // The first pick fails with a server error and must leave the screen open with a load
        // failure toast.
        server.enqueue(MockResponse().setResponseCode(500))
        list(activity).performItemClick(null, 0, 0)
        AppTest.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.res_load_failed) }
        val words = IllegalTextResponse02.newBuilder().setUpdateTime(42)
            .addPrivateData(IllegalTextResponse03.newBuilder().setCId("1").setStatus("1").setContent("坏词").setCountryCode("RU"))
            .addPublicData(IllegalTextResponse03.newBuilder().setCId("2").setStatus("1").setContent("脏话").setCountryCode("RU"))
        server.enqueue(AppTest.proto(IllegalTextResponse01.newBuilder().setCode(1).setData(words).build()))
        // Row 0 is the RU entry, so the word list fetched on the retry is the RU one.
        list(activity).performItemClick(null, 0, 0)
        AppTest.idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("http://app.example/api/illegalText/getIllegalText", server.takeRequest().url)
        // The update time from the answer is stored under a key prefixed with the chosen country
        // code, and the list version is marked as loaded.
        assertEquals(42L, MmkvHelper.mmkv.decodeLong("RU/illegal_updata_time", 0))
        assertEquals("1.0", MmkvHelper.mmkv.decodeString("illegal_text_version"))
        assertTrue(Words.isReplaceContext("有坏词") && Words.isReplaceContext("脏话"))
        assertEquals(2, db.getIllegalDao().getIllegalTextForCode("RU").subscribeOn(Schedulers.io()).blockingGet().size)
    }

    @Test
    fun storedRegionsAndPickReturns() {
        // The expected order below follows the letter column: a, B, C, then #.
        val stored = listOf(RegionBean("CN", "China", "China", "86", "C", null), RegionBean("XX", "Other", "Other", "", "#", null),
            RegionBean("RU/KZ", "Recommended", "Recommended", "7", "a", null), RegionBean("BY", "Belarus", "Belarus", "375", "B", null))
        thread { db.getRegionDao().insertAll(stored).blockingAwait() }.join()
        val activity = open(false)
        AppTest.idleUntil { shown(activity).isNotEmpty() }
        assertEquals(listOf("Recommended", "Belarus", "China", "Other"), shown(activity))
        val picked = ArrayList<CertificationInformationFragment.Country>()
        // The event bus calls this subscriber for posts on the country tag.
        val form = object {
            @Subscriber(tag = "country")
            fun onCountry(country: CertificationInformationFragment.Country) = picked.add(country)
        }
        EventBus.getDefault().register(form)
        list(activity).performItemClick(null, 1, 1)
        // The assertion after unregistering works because the post is delivered during the click
        // itself.
        EventBus.getDefault().unregister(form)
        assertEquals(listOf(CertificationInformationFragment.Country("BY", "Belarus", "Belarus")), picked)
        assertTrue(activity.isFinishing)
        // Stored rows and isFirst false mean the screen makes no request at all.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun failedLoadRetries() {
        // The failed first load must show the retry view.
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = open(true)
        val retry = activity.findViewById<View>(R.id.region_retry)!!
        AppTest.idleUntil { retry.visibility == View.VISIBLE }
        server.enqueue(regions(Triple("KG", "Kyrgyzstan", "K")))
        // The retry consumes the second queued answer.
        retry.performClick()
        AppTest.idleUntil { shown(activity) == listOf("Kyrgyzstan") }
    }
}
