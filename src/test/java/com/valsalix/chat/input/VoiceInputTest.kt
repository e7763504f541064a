/*
 * Drives the chat input panel's push-to-talk button under Robolectric and checks three things: the
 * recording state text, the waveform view, and the exact sequence of listener calls the panel
 * makes. open logs in through AppTest, builds ChatActivity and wraps the panel's listener in a
 * dynamic proxy. The proxy appends each method name and its arguments to calls, then forwards the
 * call to the activity. touch feeds synthetic MotionEvents to the button at a fixed x, so each
 * gesture is given only as y positions. RecordStatusUtil's status outlives a test, so free
 * restores it to 1 after each one.
 */
package com.valsalix.chat.input

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.valsalix.AppTest
import com.valsalix.bean.login.SysUserBean
import com.valsalix.chat.ChatActivity
import com.valsalix.chat.R
import com.valsalix.chat.databinding.ImFragmentTemporaryCabinetBinding
import com.valsalix.chat.ui.view.input.temporary.VoiceInputFargment
import com.valsalix.chat.ui.view.input.temporary.VoiceInputFargment.VoiceInputFragmentListener
import com.valsalix.code.util.RecordStatusUtil
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoiceInputTest {

    /**
     * Entries read "name" or "name(a,b)" exactly as the proxy builds them, so expected lists must
     * match strings such as "onCountDown(3)" or "onAudioCancel(true)".
     */
    private val calls = mutableListOf<String>()
    private lateinit var chat: ChatActivity
    private lateinit var b: ImFragmentTemporaryCabinetBinding

    /** Opens the chat and logs each call its panel makes to the activity. */
    private fun open(teen: Boolean = false) {
        AppTest.startServices()
        AppTest.login(SysUserBean().apply { teenagers = teen })
        chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val panel = chat.supportFragmentManager.findFragmentById(R.id.input_container) as VoiceInputFargment
        b = panel.binding
        // Forwarding with m.invoke(chat, ...) only works if ChatActivity implements the listener
        // interface. args is null for methods with no parameters, hence the empty-array fallback.
        panel.voiceInputFragmentListener = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(VoiceInputFragmentListener::class.java)) { _, m, args ->
            calls += m.name + (args?.joinToString(",", "(", ")") ?: "")
            m.invoke(chat, *(args ?: emptyArray()))
        } as VoiceInputFragmentListener
    }

    /**
     * Down time, event time and meta state are all 0. Only the action and the y coordinate vary
     * between gestures.
     */
    private fun touch(action: Int, y: Float) = b.btnPtt.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
    private fun state() = chat.findViewById<TextView>(R.id.tv_record_state)!!.text.toString()
    private fun shows(text: Int) = assertEquals(chat.getString(text), state())
    private fun waveShown() = b.cavAudioView.visibility == View.VISIBLE && b.cavAudioView.isRunning
    /**
     * The calls expected on every ACTION_DOWN when the recorder is free, in this order.
     */
    private val pressed = listOf("onAudioCancel(true)", "onStartAnim", "startRecording")

    @After
    fun free() = RecordStatusUtil.setRecordStatus(1)

    @Test
    fun holdingCountsDownThenFinishesAtTheMaximum() {
        open()
        assertEquals(View.VISIBLE, b.ibGift.visibility)
        b.ibGift.performClick()
        b.ibQuanyi.performClick()
        touch(MotionEvent.ACTION_DOWN, 500f)
        assertTrue(waveShown())
        shows(R.string.chat_recording)
        // Idling 55 s leaves 5 s on the countdown. The expected calls show onCountDown ticking
        // from 10 down to 1, and 6 more seconds pass the limit and finish the recording on its
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55))
        assertEquals("Recording ends in 5 s", state())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(b.cavAudioView.isShown || b.cavAudioView.isRunning)
        shows(R.string.chat_record_done)
        // Releasing after the automatic finish keeps the done text. It still produces one more
        // onAudioCancel(false) and onStopAnim.
        touch(MotionEvent.ACTION_UP, 500f)
        shows(R.string.chat_record_done)
        assertEquals(listOf("onShowGiftGroup", "showTextInput") + pressed + (10 downTo 1).map { "onCountDown($it)" } +
            listOf("onAudioCancel(false)", "onCompletion(true)", "onAudioCancel(false)", "onStopAnim"), calls)
    }

    @Test
    fun slidingUpAndReleasingCancels() {
        open()
        touch(MotionEvent.ACTION_DOWN, 500f)
        // Moving 110 px up from the press point, 500 to 390, enters the cancel zone: the wave
        // hides and the release-to-cancel text shows.
        touch(MotionEvent.ACTION_MOVE, 390f)
        assertEquals(View.GONE, b.cavAudioView.visibility)
        shows(R.string.chat_release_to_cancel)
        touch(MotionEvent.ACTION_UP, 390f)
        assertFalse(b.cavAudioView.isRunning)
        shows(R.string.chat_record_cancelled)
        // Entering the zone logs onAudioCancel(true), and releasing there logs it once more before
        // onCompletion(true).
        assertEquals(pressed + listOf("onAudioCancel(true)", "onAudioCancel(true)", "onCompletion(true)", "onStopAnim"), calls)
    }

    @Test
    fun slidingBackDownResumes() {
        open()
        touch(MotionEvent.ACTION_DOWN, 500f)
        touch(MotionEvent.ACTION_MOVE, 390f)
        // Returning to 480, only 20 px above the press, leaves the cancel zone and starts
        // recording again.
        touch(MotionEvent.ACTION_MOVE, 480f)
        assertTrue(waveShown())
        shows(R.string.chat_recording)
        touch(MotionEvent.ACTION_UP, 480f)
        shows(R.string.chat_record_done)
        assertEquals(pressed + listOf("onAudioCancel(true)", "startRecording", "onAudioCancel(false)",
            "onAudioCancel(false)", "onCompletion(true)", "onStopAnim"), calls)
    }

    @Test
    fun busyRecorderOnlyToasts() {
        // Status 0 makes the recorder count as busy for this test.
        RecordStatusUtil.setRecordStatus(0)
        open()
        touch(MotionEvent.ACTION_DOWN, 500f)
        // Idling the main looper lets the posted toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chat.getString(R.string.record_occupied), ShadowToast.getTextOfLatestToast())
        assertFalse(b.cavAudioView.isShown)
        // A busy recorder produces no listener call at all, not even the pressed sequence.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun teenModeHidesTheGiftButton() {
        open(teen = true)
        assertEquals(View.GONE, b.ibGift.visibility)
    }
}
