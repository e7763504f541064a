package com.valsalix.code.component

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.valsalix.base.base.BaseApplication
import com.valsalix.code.util.thread.ThreadUtil
import java.io.File
import kotlin.math.log10

/**
 * Records one voice message at a time with MediaRecorder into a file in the cache. While recording it
 * reports the sound level every 100 ms and, in the last [COUNT_DOWN] seconds before [MAX_TIME], the
 * seconds left; at the maximum it reports onMaxTime and stops. Callbacks run on the main thread.
 */
class VoiceRecorder private constructor() {

    interface RecorderCallback {
        fun onStart()
        fun onMaxTime()
        fun onCountDown(countDown: Int)
        fun onSoundSize(db: Int)
        fun onCompletion(success: Boolean?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var callback: RecorderCallback? = null
    private var file: File? = null
    private var startTime = 0L
    private var lastCount = 0

    private val tick = object : Runnable {
        override fun run() {
            val cb = callback ?: return
            val amplitude = recorder!!.maxAmplitude
            cb.onSoundSize(if (amplitude > 1) (20 * log10(amplitude.toDouble())).toInt() else 0)
            val left = MAX_TIME - (SystemClock.elapsedRealtime() - startTime)
            if (left <= 0) {
                cb.onMaxTime()
                stop()
                return
            }
            val count = ((left + 999) / 1000).toInt()
            if (count <= COUNT_DOWN && count != lastCount) {
                lastCount = count
                cb.onCountDown(count)
            }
            handler.postDelayed(this, 100)
        }
    }

    fun start(callback: RecorderCallback) = ThreadUtil.execute(1, Runnable {
        stop()
        val out = File(BaseApplication.instance!!.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(out.path)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            out.delete()
            callback.onCompletion(false)
            return@Runnable
        }
        recorder = r
        this.callback = callback
        file = out
        startTime = SystemClock.elapsedRealtime()
        lastCount = 0
        callback.onStart()
        handler.postDelayed(tick, 100)
    })

    /** Ends the recording, if any, and reports whether a file was written. */
    fun stop(): Unit = ThreadUtil.execute(1, Runnable {
        val r = recorder ?: return@Runnable
        val cb = callback
        recorder = null
        callback = null
        handler.removeCallbacks(tick)
        // MediaRecorder.stop() throws when nothing was recorded yet.
        val success = try {
            r.stop()
            true
        } catch (e: RuntimeException) {
            file?.delete()
            false
        }
        r.release()
        cb?.onCompletion(success)
    })

    companion object {
        const val MAX_TIME = 60_000L
        const val COUNT_DOWN = 10
        private val INSTANCE = VoiceRecorder()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
