/*
 * Runs the hold-to-talk voice panel. A press on the talk button starts VoiceRecorder, dragging up
 * decides whether to cancel, and releasing stops it. Touch events go through ThreadUtil.execute to
 * onTouchListener, which keeps mStartRecordY and mAudioCancel across one down/move/up gesture and
 * reports each state to voiceInputFragmentListener. Recorder callbacks (max time, countdown,
 * volume, completion, start) come back through the fragment's own methods, which show or hide
 * cavAudioView before forwarding. The gift button is hidden whenever the login service reports
 * teenager mode.
 */
package com.valsalix.chat.ui.view.input.temporary

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.utils.toast.ToastUtil
import com.valsalix.chat.R
import com.valsalix.chat.databinding.ImFragmentTemporaryCabinetBinding
import com.valsalix.chat.ui.view.input.BaseInputFragment
import com.valsalix.code.component.VoiceRecorder
import com.valsalix.code.util.RecordStatusUtil
import com.valsalix.code.util.thread.ThreadUtil

class VoiceInputFargment: BaseInputFragment() {
    /**
     * Saved on ACTION_DOWN; MOVE and UP treat a drop of more than 100 px in y below this value
     * (finger dragged upward) as the cancel zone.
     */
    var mStartRecordY = 0f// 按下时坐标Y

    /**
     * ACTION_DOWN sets this to true, so the first MOVE outside the cancel zone sees true and calls
     * startRecording once before clearing it.
     */
    var mAudioCancel = false // 检测是否取消录制音频

    lateinit var binding: ImFragmentTemporaryCabinetBinding

    val TAG = javaClass.simpleName
    /**
     * Created on first access, which is the teenager check in onCreateView.
     */
    val service: ILoginInfoService by lazy { createLoginInfoService() }


    /**
     * Every call goes through ?., so while this is null all recording events are dropped without
     * error.
     */
    var voiceInputFragmentListener: VoiceInputFragmentListener? = null

    interface VoiceInputFragmentListener{
        fun startRecording()//开始录音
        fun cancelRecording()
        fun stopRecording()//结束录音
        fun onCountDown(countDown: Int)
        fun onSoundSize(db: Int)
        fun showTextInput()
        fun onAudioCancel(cancel: Boolean)
        fun onStartAnim()
        fun onStopAnim()
        fun onCompletion(success: Boolean)
        fun onShowGiftGroup()
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so it must be assigned here before addListener or any start/stop
        // method touches cavAudioView.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.im_fragment_temporary_cabinet,
            container,
            false
        )


        //判断用户是否是青少年模式
        if (service.isTeenagers) {
            binding.ibGift.visibility = View.GONE
        } else {
            binding.ibGift.visibility = View.VISIBLE
        }

        addListener()


        return binding.root
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun addListener(){
        // Returning true consumes every event, so the button keeps getting MOVE and UP for the
        // whole gesture; the handling itself is passed to ThreadUtil.execute instead of running
        // inline.
        binding.btnPtt.setOnTouchListener { v, event ->
            ThreadUtil.execute(1, Runnable {
                onTouchListener(event)
            })
            return@setOnTouchListener true
        }

        binding.ibQuanyi.setOnClickListener {
            voiceInputFragmentListener?.showTextInput()
        }

        binding.ibGift.setOnClickListener {
            voiceInputFragmentListener?.onShowGiftGroup()
        }

    }

    internal fun onTouchListener(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            // Any status other than 1 shows the record_occupied toast and drops this press only;
            // later MOVE and UP events of the same gesture still reach the branches below.
            if (RecordStatusUtil.getRecordStatus() != 1) {
                ToastUtil.toastShortMessage(R.string.record_occupied)
                return
            }
            mAudioCancel = true
            voiceInputFragmentListener?.onAudioCancel(true)
            voiceInputFragmentListener?.onStartAnim()
            //这里记录一些坐标
            mStartRecordY = e.y
            //开始录音
            VoiceRecorder.getInstance().start(object : VoiceRecorder.RecorderCallback{
                // On hitting the time limit the flag is cleared, so the listener sees a normal
                // (not cancelled) end, and the audio view is hidden.
                override fun onMaxTime() {
                    mAudioCancel = false
                    voiceInputFragmentListener?.onAudioCancel(mAudioCancel)
                    stopRecording()
                }

                override fun onCountDown(countDown: Int) {
                    this@VoiceInputFargment.onCountDown(countDown)
                }

                override fun onSoundSize(db: Int) {
                    this@VoiceInputFargment.onSoundSize(db)
                }

                override fun onCompletion(success: Boolean?) {
                    // A null success is reported to the listener as false.
                    voiceInputFragmentListener?.onCompletion(success ?: false)
                }

                override fun onStart() {
                    startRecording()
                }
            })
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            // Example: pressed at y=500, moved to y=380 gives -120 < -100, so cancel; moved to
            // y=420 gives -80, so it stays in recording mode.
            if (e.y - mStartRecordY < -100f) {
                mAudioCancel = true
                voiceInputFragmentListener?.onAudioCancel(mAudioCancel)
                cancelRecording()
            } else {
                if (mAudioCancel) {
                    startRecording()
                }
                mAudioCancel = false
                voiceInputFragmentListener?.onAudioCancel(mAudioCancel)
            }
        } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
            //检测是否取消录制音频文件
            mAudioCancel = e.y - mStartRecordY < -100f
            // The cancel decision is recomputed from the release position, not from the last MOVE,
            // and the listener hears it before the recorder is stopped.
            voiceInputFragmentListener?.onAudioCancel(mAudioCancel)
            stopRecording()
            VoiceRecorder.getInstance().stop()
            voiceInputFragmentListener?.onStopAnim()
        }
    }

    //录音音量回调，暂不处理
    fun onSoundSize(db: Int) {

    }

    fun startRecording(){
        voiceInputFragmentListener?.startRecording()
        binding.cavAudioView.visibility = View.VISIBLE
        binding.cavAudioView.start()
    }

    /**
     * Only hides the view; unlike stopRecording it does not call stop on cavAudioView.
     */
    fun cancelRecording(){
        binding.cavAudioView.visibility = View.GONE
    }

    fun stopRecording(){
        binding.cavAudioView.visibility = View.GONE
        binding.cavAudioView.stop()
    }

    fun onCountDown(countDown: Int) {
        voiceInputFragmentListener?.onCountDown(countDown)
    }
}
