/*
 * Keeps a single MediaPlayer for voice playback. startPlay first ends any current play, then
 * prepares the new source asynchronously and starts it once it is ready. Completion, error and
 * stop all go through end, which releases the player and tells the listener once, with the play's
 * key. play adapts an AudioPlaybackManager.CompletionListener to this class's listener.
 */
package com.valsalix.code.component

import android.media.MediaPlayer

/** Plays one voice (URL or file) at a time through MediaPlayer; a new play stops the last. */
class AudioManager private constructor() {

    interface VoicePlayListener {
        fun onPrepared()
        fun onCompletion(success: Boolean?, msgKey: String?)
        fun onCountDown(countDown: Int)
    }

    companion object {
        private val instance = AudioManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private var player: MediaPlayer? = null
    private var key: String? = null
    private var listener: VoicePlayListener? = null

    fun startPlay(key: String, url: String, l: VoicePlayListener) {
        stopPlay()
        this.key = key
        listener = l
        player = MediaPlayer().apply {
            setOnPreparedListener { l.onPrepared(); it.start() }
            setOnCompletionListener { end(true) }
            setOnErrorListener { _, _, _ -> end(false); true }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                end(false)
            }
        }
    }

    fun play(key: String, path: String, l: AudioPlaybackManager.CompletionListener) =
        startPlay(key, path, object : VoicePlayListener {
            override fun onPrepared() {}
            override fun onCompletion(success: Boolean?, msgKey: String?) = l.onCompletion(success)
            override fun onCountDown(countDown: Int) = l.onCountDown(countDown)
        })

    /** Stops the playing voice; its listener hears a completion that did not succeed. */
    fun stopPlay() = end(false)

    private fun end(success: Boolean) {
        player?.release()
        player = null
        // The listener is cleared before it is called, so a second end, such as stopPlay after an
        // error, reports nothing.
        val l = listener
        listener = null
        l?.onCompletion(success, key)
    }
}
