/*
 * Drives ChatActivity's message list under Robolectric and checks what each row type shows and
 * reports: gifts, light-ups, translated texts and replies. Each test logs in a fresh user and
 * fills the adapter through show. It then waits with idleUntil for database lookups and
 * translations that finish off the main thread. The API is answered by a MockWebServer reached
 * through the JVM proxy, so queued answers pair with requests in order. Listener callbacks are
 * recorded as strings in events, so click routing is checked by comparing lists.
 */
package com.valsalix.chat

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsalix.AppTest
import com.valsalix.AppTest.url
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.bean.LightUpMessage
import com.valsalix.bean.TextMessage
import com.valsalix.bean.goods.GiftBean
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.network.ChatTextRes.ChatTextRes01
import com.valsalix.bean.network.SynthesisReq.SynthesisReq01
import com.valsalix.bean.network.TranslateReq.TranslateReq01
import com.valsalix.chat.bean.message.*
import com.valsalix.chat.ui.view.message.reply.CustomGiftReplyQuoteView
import com.valsalix.chat.ui.view.message.viewholder.OnItemClickListener
import com.valsalix.chat.utils.ChatMessageUtils
import com.valsalix.code.util.IllegalTextService
import com.valsalix.room.DataBaseUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.UUID

/**
 * The 2000dp-tall screen lets the RecyclerView lay out every row shown at once; otherwise show's
 * lookup by position would hit a null.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ChatMessagesTest {

    private lateinit var server: MockWebServer
    private lateinit var chat: ChatActivity
    private val events = ArrayList<String>()
    /**
     * Random per test: the user id u<n> opens its own database file, and ids ending in n keep
     * stored rows from matching another test's.
     */
    private val n = UUID.randomUUID().toString()

    @Before
    fun start() {
        server = AppTest.server()
        AppTest.startServices()
        AppTest.login(SysUserBean().apply { userId = "u$n"; language = "en"; autoBroadcastGroup = true; playVoice = true })
        // With close_original false a received translation shows beside its source; one test later
        // sets it true.
        MmkvHelper.mmkv.encode("close_original", false)
        chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        // Callbacks become strings such as "long b" or "gift b<n>", so routing is checked by
        // comparing the events list.
        chat.adapter.listener = object : OnItemClickListener {
            override fun onMessageLongClick(view: View?, position: Int, msg: TUIMessageBean) { events += "long ${msg.id}" }
            override fun onReplyMessageClick(view: View, position: Int, originMsgId: String) { events += "quote $originMsgId" }
            override fun onLightUpClike(view: View, position: Int, msg: CustomLightUpMessageBean, l: LightUpMessage) { events += "light ${msg.id}" }
            override fun onGiftClike(view: View, position: Int, msg: CustomGiftMessageBean, g: GiftBean) { events += "gift ${g.giftGiveId}" }
        }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Advances the main looper's clock so delayed posts up to ms run; e.g. idle(1000) lets a 500
     * ms playback end.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Rows are looked up by adapter position, so views[i] is the row of msgs[i]; a later show
     * reuses the same row views.
     */
    private fun show(vararg msgs: TUIMessageBean): List<View> {
        chat.adapter.setData(msgs.toList())
        idle()
        val rv = chat.findViewById<RecyclerView>(R.id.rv_messages)!!
        return msgs.indices.map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Writes a raw row into the logged-in user's database with one placeholder per value, so
     * values must follow the table's column order; e.g. store("GiftBean", id, 2, 1, "") runs
     * INSERT INTO GiftBean VALUES (?, ?, ?, ?).
     */
    private fun store(table: String, vararg values: Any) = DataBaseUtils.getDBWithUser().openHelper.writableDatabase
        .execSQL("INSERT INTO $table VALUES (${values.joinToString { "?" }})", values)

    private fun View.at(id: Int) = findViewById<View>(id)!!
    /**
     * The resource id the drawable was made from, or null while no drawable is set, which is what
     * idleUntil waits on.
     */
    private fun View.image(id: Int) = (at(id) as ImageView).drawable?.let { shadowOf(it).createdFromResId }
    private fun View.text(id: Int) = at(id) as TextView
    private fun View.shown(id: Int) = at(id).visibility == View.VISIBLE
    /**
     * Requires a GradientDrawable background with a colour; its default colour is compared as an
     * ARGB int.
     */
    private fun View.bg(id: Int) = (at(id).background as GradientDrawable).color!!.defaultColor
    /**
     * Queues one protobuf answer; MockWebServer hands them out in request order, and a request
     * with none queued waits.
     */
    private fun answer(data: String, code: Int = 1) = server.enqueue(AppTest.proto(ChatTextRes01.newBuilder().setCode(code).setData(data).build()))
    /**
     * The source hallo goes from de to en; tests pass dst null for a message with no translation.
     */
    private fun trans(id: String, self: Boolean, dst: String?, group: Boolean = false, time: Long = 0, src: String = "hallo") =
        CustomTextTransMessageBean(id, self, group, time, TextMessage(src, dst, null, "de", "en", true))

    @Test
    fun giftIconFollowsStoredStatusElseItsOwnInTheSendersOrReceiversFormAndReportsClicks() {
        // The stored row for a<n> (status 2, type 1) overrides row a's own status 0; the other
        // gifts have no stored row.
        store("GiftBean", "a$n", 2, 1, "")
        fun gift(id: String, self: Boolean, status: Int, type: Int = 1, remarks: String? = null) =
            CustomGiftMessageBean(id, self, GiftBean(id + n, status, type, remarks))
        // b is received with status 0, c is sent with type 2, d and e pick their icon by remarks,
        // f is received with status 3.
        val views = show(
            gift("a", true, 0), gift("b", false, 0), gift("c", true, 0, type = 2),
            gift("d", false, 1, remarks = "com.romantic.gift.rose"), gift("e", true, 1, remarks = "aixin"), gift("f", false, 3)
        )
        // Icons appear only after the stored-row lookup returns off the main thread.
        AppTest.idleUntil { views.all { it.image(R.id.iv_logo) != null } }
        assertEquals(
            listOf(R.mipmap.res_gift_fs_jj_icon, R.mipmap.res_gift_js_pt_icon, R.mipmap.res_gift_fs_gz_icon,
                R.mipmap.res_js_mg, R.mipmap.res_fs_xxx, R.mipmap.res_gift_js_gq_icon),
            views.map { it.image(R.id.iv_logo) })
        // A tap on the icon reports giftGiveId b<n>; a long press on the bubble reports the
        // message id b.
        views[1].at(R.id.iv_logo).performClick()
        views[1].at(R.id.msg_content_frame).performLongClick()
        assertEquals(listOf("gift b$n", "long b"), events)
    }

    @Test
    fun lightUpButtonFollowsStoredStatusAndOnlyPendingReportsATap() {
        // Stored status 1 for a<n> overrides row a's status 0.
        store("LightUpMessage", "a$n", 1, "")
        fun light(id: String, self: Boolean, status: Int) = CustomLightUpMessageBean(id, self, LightUpMessage(id + n, status, "2026-12-$id"))
        val views = show(light("a", true, 0), light("b", false, 0), light("c", false, 2), light("d", true, 3))
        // The label fills only after the lookup, so a non-empty text marks each row as bound.
        AppTest.idleUntil { views.all { it.text(R.id.next).text.isNotEmpty() } }
        assertEquals(listOf("2026-12-a", "2026-12-b", "2026-12-c", "2026-12-d"), views.map { it.text(R.id.crate_time).text.toString() })
        val texts = listOf(R.string.res_invite_light_text5, R.string.res_light_up_text12, R.string.res_invite_light_text3, R.string.res_invite_light_text4)
        assertEquals(texts.map { chat.getString(it) }, views.map { it.text(R.id.next).text.toString() })
        // Only row b, received with status 0, gets the second colour.
        assertEquals(listOf(0xFFBBBBBB, 0xFFC482CC, 0xFFBBBBBB, 0xFFBBBBBB).map { it.toInt() }, views.map { it.bg(R.id.next) })
        // Only row c is not clickable; a and d are clickable yet report nothing, as the events
        // check shows.
        assertEquals(listOf(true, true, false, true), views.map { it.at(R.id.next).isClickable })
        assertEquals(R.mipmap.custom_light_up_msg_bg, shadowOf(views[0].at(R.id.cl_content).background).createdFromResId)
        views.forEach { it.at(R.id.next).performClick() }
        assertEquals(listOf("light b"), events)
    }

    @Test
    fun aRowReboundBeforeItsLookupOrTranslationReturnsShowsOnlyTheNewMessage() {
        // Row a's stored-status lookup is queued on this io scheduler and waits until
        // triggerActions.
        val held = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { held }
        show(CustomLightUpMessageBean("a", false, LightUpMessage("a$n", 0, "d")))
        // Reset before rebinding, so row b's lookup runs at once and fills its label.
        RxJavaPlugins.setIoSchedulerHandler(null)
        // Same adapter position, so the row view that bound a now binds b.
        val light = show(CustomLightUpMessageBean("b", false, LightUpMessage("b$n", 2, "d")))[0]
        AppTest.idleUntil { light.text(R.id.next).text.isNotEmpty() }
        // Room answers the released lookup on its own threads; the row is checked at the end.
        held.triggerActions()

        // Both group translations wait at the server until the rows show other messages.
        val late = System.currentTimeMillis() + 60_000
        // A time 60 s ahead marks c and d as new, so each asks for a translation: c in its own
        // row, d inside the reply.
        var v = show(trans("c$n", false, null, true, late), ReplyMessageBean("r1", false, trans("d$n", false, null, true, late), "x", "Ann", null))
        AppTest.idleUntil { v[0].shown(R.id.tv_translate) && v[1].shown(R.id.tv_trans_load) }
        // Rebinds both rows with messages that need no request: e is the user's own, and r2 quotes
        // plain text.
        v = show(trans("e$n", true, null, src = "x"), ReplyMessageBean("r2", false, TextMessageBean("t", false, "plain"), "x", "Ann", null))
        AppTest.idleUntil { v[0].text(R.id.tvSrc).text == "x" }
        // Two answers release the two waiting requests.
        answer("hello"); answer("hello")
        val dao = DataBaseUtils.getDBWithUser().getCustomMessageDao()
        // A missing row makes findForId fail, which runCatching counts as not yet saved.
        AppTest.idleUntil { listOf("c$n", "d$n").all { runCatching { dao.findForId(it).blockingGet().dst == "hello" }.getOrDefault(false) } }
        idle()
        // Row 0 still shows b's label after a's released lookup finished.
        assertEquals(chat.getString(R.string.res_invite_light_text3), light.text(R.id.next).text.toString())
        // The late translations must not reach rows now bound to e and r2.
        assertFalse(v[0].shown(R.id.tvDst) || v[0].shown(R.id.tv_translate))
        assertEquals("plain", v[1].text(R.id.reply_content_tv).text.toString())
        assertTrue(v[1].shown(R.id.reply_content_tv))
        assertFalse(v[1].shown(R.id.tv_custom_translate) || v[1].shown(R.id.tv_trans_load) || v[1].shown(R.id.line))
    }

    @Test
    fun translatedTextShowsByOwnerCloseOriginalAndSensitiveWords() {
        // Waits until IllegalTextService matches badword, so row d is checked against a loaded
        // word list.
        AppTest.idleUntil { IllegalTextService.isReplaceContext2("badword") }
        fun check(v: View, src: Boolean, dst: Boolean, sensitive: Boolean = false) =
            assertEquals(listOf(src, dst, sensitive), listOf(v.shown(R.id.tvSrc), v.shown(R.id.tvDst), v.shown(R.id.sensitive_words)))
        val msgs = arrayOf(trans("a$n", true, "hello"), trans("b$n", false, "hello"), trans("c$n", false, null),
            trans("d$n", false, "a badword"))
        var v = show(*msgs)
        AppTest.idleUntil { v.all { it.text(R.id.tvSrc).text == "hallo" } }
        // Own message a shows only its source; received b shows both; c has no translation; d's
        // translation holds badword, so both texts hide and the note shows.
        check(v[0], true, false); check(v[1], true, true); check(v[2], true, false); check(v[3], false, false, true)
        assertEquals(Color.BLACK, v[0].text(R.id.tvSrc).currentTextColor)
        assertEquals(Color.WHITE, v[1].text(R.id.tvDst).currentTextColor)
        assertTrue(v[1].shown(R.id.msg_iv_play))
        // c, not a new group message, gets no translate button.
        assertFalse(v[2].shown(R.id.tv_translate))
        MmkvHelper.mmkv.encode("close_original", true)
        v = show(trans("e$n", true, "hello", src = "x"), trans("f$n", false, "hello", src = "x"), trans("g$n", false, null, src = "x"))
        AppTest.idleUntil { v.all { it.text(R.id.tvSrc).text == "x" } }
        // close_original true hides the source only where a received translation exists: f shows
        // just hello, while e and g keep their source.
        check(v[0], true, false); check(v[1], false, true); check(v[2], true, false)
        // No row here needed the server: none was a new group message without a translation.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun newGroupMessageIsTranslatedSavedAndReadBackOnTheNextBind() {
        answer("hello")
        val late = System.currentTimeMillis() + 60_000
        // a is a group message 60 s ahead, so it is translated; b, a group message with time 0, is
        // not.
        val views = show(trans("a$n", false, null, true, late), trans("b$n", false, null, true, 0))
        AppTest.idleUntil { views[0].text(R.id.tvDst).text == "hello" }
        val req = server.takeRequest()
        assertEquals("http://app.example/app/chat/translate", req.url)
        // The request carries the message's source text and both languages.
        assertEquals(listOf("hallo", "de", "en"), TranslateReq01.parseFrom(req.body.readByteArray()).let { listOf(it.text, it.from, it.to) })
        assertTrue(views[0].shown(R.id.tvDst) && views[0].shown(R.id.msg_iv_play) && !views[0].shown(R.id.tv_translate))
        assertFalse(views[1].shown(R.id.tv_translate) || views[1].shown(R.id.tvDst))
        // The translation is saved under a<n> for later binds.
        AppTest.idleUntil { runCatching { DataBaseUtils.getDBWithUser().getCustomMessageDao().findForId("a$n").blockingGet().dst == "hello" }.getOrDefault(false) }

        // Result code 0 counts as a failed translation.
        answer("", code = 0)
        val failed = show(trans("c$n", false, null, true, late, "nein"))[0]
        AppTest.idleUntil { failed.text(R.id.tv_translate).text == chat.getString(R.string.res_trans_fail) }
        assertTrue(failed.shown(R.id.tv_translate))
        // Rebinding a reads hello from the database; a request count of 2 (a and c) shows that no
        // new request was sent.
        val again = show(trans("a$n", false, null, true, late))[0]
        AppTest.idleUntil { again.text(R.id.tvSrc).text == "hallo" && again.text(R.id.tvDst).text == "hello" }
        assertTrue(again.shown(R.id.tvDst))
        assertEquals(2, server.requestCount)
    }

    @Test
    fun playSynthesizesDownloadsAndPlaysPcmThenPlaysTheStoredAudio() {
        // The synthesis answer gives the PCM file's address; the second queued response is that
        // file, 3200 zero bytes.
        answer("http://app.example/voice/$n.pcm")
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(3200))))
        val msg = trans("a$n", false, "hello")
        // b already carries an mp3 address, so its play button needs no synthesis.
        val mp3 = CustomTextTransMessageBean("b$n", false, false, 0, TextMessage("x", "y", "http://app.example/v/$n.mp3", "de", "en", true))
        val views = show(msg, mp3)
        AppTest.idleUntil { views[0].shown(R.id.msg_iv_play) }
        val play = views[0].at(R.id.msg_iv_play) as ImageView
        play.performClick()
        val synthesis = DataBaseUtils.getDefult().getSynthesisDao()
        // Done when both requests are served, the icon is back to play and the result is cached in
        // the app-wide database, not the user's.
        AppTest.idleUntil { server.requestCount == 2 && play.image(R.id.msg_iv_play) == R.mipmap.im_voice_msg_play &&
            runCatching { synthesis.findForId("null-hello-en").blockingGet() }.isSuccess }
        // Requests come out in order: synthesis first, then the download.
        val synth = SynthesisReq01.parseFrom(server.takeRequest().body.readByteArray())
        assertEquals("hello" to "en", synth.text to synth.to)
        assertEquals("http://app.example/voice/$n.pcm", server.takeRequest().url)
        val saved = synthesis.findForId("null-hello-en").blockingGet().path
        assertTrue(saved.startsWith(chat.cacheDir.path))
        // Lets the first playback end before playing again.
        idle(1000)
        // The second play animates and ends with no request, using the stored file.
        play.performClick()
        assertTrue(play.drawable is AnimationDrawable)
        AppTest.idleUntil { play.image(R.id.msg_iv_play) == R.mipmap.im_voice_msg_play }
        assertEquals(2, server.requestCount)

        val url = "http://app.example/v/$n.mp3"
        // Robolectric's player needs media info: 500 ms long and ready after 10 ms, so it plays at
        // 100 ms and has ended 1000 ms later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(500, 10))
        val play2 = views[1].at(R.id.msg_iv_play) as ImageView
        play2.performClick()
        idle(100)
        assertTrue(play2.drawable is AnimationDrawable)
        idle(1000)
        assertEquals(R.mipmap.im_voice_msg_play, play2.image(R.id.msg_iv_play))
    }

    @Test
    fun failedSynthesisToastsPlayFailure() {
        // A 500 status to the synthesis request ends in the play-failure toast.
        server.enqueue(MockResponse().setResponseCode(500))
        val views = show(trans("a$n", false, "hello"))
        AppTest.idleUntil { views[0].shown(R.id.msg_iv_play) }
        views[0].at(R.id.msg_iv_play).performClick()
        AppTest.idleUntil { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.res_paly_faile) }
    }

    @Test
    fun replyShowsSenderContentAndQuoteByTypeColoursBySideAndReportsClicks() {
        // A sent gift g<n>, which is also the original that r1 quotes.
        val gift = CustomGiftMessageBean("g$n", true, GiftBean("g$n", 2, 1, null))
        // A received reply from Ann to gift g<n>, whose own text holds an emoji tag.
        val r1 = ReplyMessageBean("r1", false, TextMessageBean("t1", false, "hi [smile]"), "g$n", "Ann", gift)
        // The user's own reply with no sender, quoting an image original under an id that no shown
        // row has.
        val r2 = ReplyMessageBean("r2", true, trans("t2$n", true, "hello"), "gone", null, null, ChatMessageUtils.MSG_TYPE_IMAGE, "pic")
        val views = show(gift, r1, r2)
        // r2's content is the user's own translated message, so it shows its source hallo.
        AppTest.idleUntil { views[2].text(R.id.reply_content_tv).text == "hallo" }
        val (v1, v2) = views.drop(1)
        assertEquals("Ann:", v1.text(R.id.sender_tv).text.toString())
        assertFalse(v1.shown(R.id.tv_trans_load) || v1.shown(R.id.sensitive_words))
        // [smile] becomes exactly one ImageSpan.
        assertEquals(1, (v1.text(R.id.reply_content_tv).text as Spanned).let { it.getSpans(0, it.length, ImageSpan::class.java).size })
        // The quoted gift is drawn by its own quote view, with the icon for status 2, type 1 in a
        // received reply.
        val quote = v1.findViewById<android.view.ViewGroup>(R.id.quote_frame_layout)!!.getChildAt(0) as CustomGiftReplyQuoteView
        assertEquals(R.mipmap.res_gift_js_jj_icon, quote.image(R.id.iv_logo))
        // Received replies use white content text and the accent colour for the sender; own
        // replies use black and the contacts colour.
        assertEquals(Color.WHITE, v1.text(R.id.reply_content_tv).currentTextColor)
        assertEquals(chat.getColor(R.color.res_colorAccent), v1.text(R.id.sender_tv).currentTextColor)
        // A null sender prints as null:, and an image original is quoted as [Image].
        assertEquals("null:", v2.text(R.id.sender_tv).text.toString())
        assertEquals("[Image]", v2.text(R.id.quote_text).text.toString())
        assertFalse(v2.shown(R.id.tv_custom_translate))
        assertEquals(Color.BLACK, v2.text(R.id.reply_content_tv).currentTextColor)
        assertEquals(chat.getColor(R.color.contacts_color_888888), v2.text(R.id.sender_tv).currentTextColor)
        // A tap on r1's quote reports its original id; long presses on r2's quote and on its
        // bubble both report r2.
        v1.at(R.id.origin_msg_abs_layout).performClick()
        v2.at(R.id.origin_msg_abs_layout).performLongClick()
        v2.at(R.id.msg_content_frame).performLongClick()
        assertEquals(listOf("quote g$n", "long r2", "long r2"), events)
    }
}
