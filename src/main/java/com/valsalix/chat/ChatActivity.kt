/*
 * Hosts the message list and the voice-input panel, and shows the recording status in a TextView
 * as the panel reports events. onCreate builds the adapter, stacks the list from the bottom, asks
 * for the microphone if it is missing, and adds the panel only on a fresh start. onAttachFragment
 * connects the listener, including to a restored panel. The recording and cancelled flags follow
 * one take: startRecording resets them, onAudioCancel sets cancelled, and onCompletion picks the
 * final text from them.
 */
package com.valsalix.chat

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valsalix.chat.presenter.ChatPresenter
import com.valsalix.chat.ui.view.input.temporary.VoiceInputFargment
import com.valsalix.chat.ui.view.message.viewholder.MessageAdapter
import com.valsalix.chat.ui.view.message.viewholder.OnItemClickListener

/**
 * The chat screen: the message list above the hold-to-talk panel, whose recording state it shows.
 * Messages come in through [adapter].
 */
class ChatActivity : FragmentActivity(), OnItemClickListener, VoiceInputFargment.VoiceInputFragmentListener {

    lateinit var adapter: MessageAdapter
    private lateinit var list: RecyclerView
    private lateinit var recordState: TextView
    private var recording = false
    private var cancelled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        adapter = MessageAdapter(ChatPresenter(this), this)
        list = findViewById(R.id.rv_messages)
        // stackFromEnd fills the list from the bottom, so a short chat sits above the input panel.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        recordState = findViewById(R.id.tv_record_state)
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
        // After recreation, the fragment manager brings the panel back itself, so a new one is
        // created only when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.input_container, VoiceInputFargment()).commit()
        }
    }

    /** A tap on a quote shows the quoted message. */
    override fun onReplyMessageClick(view: View, position: Int, originMsgId: String) {
        // If the quoted message is not in the loaded data, index is -1 and the list does not
        // scroll.
        val index = adapter.data.indexOfFirst { it.id == originMsgId }
        if (index >= 0) list.scrollToPosition(index)
    }

    // Also reaches the panel the fragment manager restores.
    override fun onAttachFragment(fragment: Fragment) {
        (fragment as? VoiceInputFargment)?.voiceInputFragmentListener = this
    }

    private fun show(text: Int, vararg args: Any) {
        recordState.text = getString(text, *args)
    }

    override fun startRecording() {
        recording = true
        cancelled = false
        show(R.string.chat_recording)
    }

    override fun cancelRecording() = show(R.string.chat_release_to_cancel)

    override fun stopRecording() {
        recording = false
    }

    override fun onCountDown(countDown: Int) {
        // Once a cancel is signalled, countdown ticks leave the cancel prompt in place.
        if (!cancelled) show(R.string.chat_count_down, countDown)
    }

    override fun onSoundSize(db: Int) {}

    override fun showTextInput() {}

    override fun onAudioCancel(cancel: Boolean) {
        cancelled = cancel
        // The prompt changes only while recording, so a cancel event after stopRecording leaves
        // the text as it is.
        if (recording) show(if (cancel) R.string.chat_release_to_cancel else R.string.chat_recording)
    }

    override fun onStartAnim() {}

    override fun onStopAnim() {}

    override fun onCompletion(success: Boolean) {
        recording = false
        // Cancellation wins over success: a cancelled take shows as cancelled even when success is
        // true.
        show(if (cancelled) R.string.chat_record_cancelled else if (success) R.string.chat_record_done else R.string.chat_record_failed)
    }

    override fun onShowGiftGroup() {}
}
