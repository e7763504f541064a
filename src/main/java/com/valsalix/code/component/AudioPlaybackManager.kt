/*
 * Plays raw PCM files on a worker thread. The shared track field marks which playback is current.
 * A new playPcm replaces that field and stopPlay clears it, and either change ends the older
 * thread's write loop.
 */
package com.valsalix.code.component

import android.media.AudioFormat
import android.media.AudioTrack
import java.io.File
import kotlin.concurrent.thread

/** Plays one 16 kHz mono 16-bit PCM file at a time through AudioTrack, on its own thread. */
class AudioPlaybackManager private constructor() {

    interface CompletionListener {
        fun onCountDown(countDown: Int)
        fun onCompletion(success: Boolean?)
    }

    companion object {
        private const val RATE = 16000
        private val instance = AudioPlaybackManager()

        @JvmStatic
        fun getInstance() = instance
    }

    @Volatile
    private var track: AudioTrack? = null

    /** [l] hears the end off the main thread: true once the whole file played. */
    fun playPcm(key: String, path: String, l: CompletionListener) {
        stopPlay()
        val size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val t = AudioTrack(
            android.media.AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM
        )
        track = t
        thread {
            val ok = runCatching {
                val data = File(path).readBytes()
                t.play()
                var done = 0
                // The loop writes until the file is used up or this track stops being current. A
                // write of 0 or less throws, and runCatching turns that into false.
                while (done < data.size && track === t) {
                    val n = t.write(data, done, data.size - done)
                    if (n <= 0) error("write $n")
                    done += n
                }
                t.stop()
                // True only when the whole file played and nothing replaced or stopped this track
                // meanwhile.
                track === t
            }.getOrDefault(false)
            t.release()
            l.onCompletion(ok)
        }
    }

    fun play(key: String, path: String, l: CompletionListener) = playPcm(key, path, l)

    fun stopPlay() {
        track = null
    }
}
