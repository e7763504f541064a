/*
 * Renders a chat row that shows a message's source text and its translation, hides both behind a
 * notice when either text is flagged by IllegalTextService, and offers speech playback of the
 * translation. layoutVariableViews first reads a saved translation for the message id from the
 * per-user database, then bindData lays out the views. For received group messages without a
 * translation, bindData may request one, store it and refresh the row through updataView. A tap on
 * the play icon synthesizes audio when no URL is known, then playAudio resolves ".pcm" URLs to a
 * cached or newly downloaded local file. Asynchronous callbacks check boundMsg === msg before
 * touching views, because the holder may already show another message.
 */
package com.valsalix.chat.ui.view.message.viewholder

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.base.utils.listener.OnClickListener
import com.valsalix.base.utils.toast.ToastUtil
import com.valsalix.bean.TextMessage
import com.valsalix.bean.message.CustomMessage
import com.valsalix.bean.message.SynthesisBean
import com.valsalix.chat.R
import com.valsalix.chat.bean.message.CustomTextTransMessageBean
import com.valsalix.chat.bean.message.TUIMessageBean
import com.valsalix.code.component.AudioManager
import com.valsalix.code.component.AudioPlaybackManager
import com.valsalix.code.component.interfaces.DataCallback
import com.valsalix.code.util.IllegalTextService
import com.valsalix.room.DataBaseUtils
import com.valsalix.widght.listener.V2IClickListener
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.SingleObserver

class CustomTextTransMessageHolder(itemView: View) : MessageContentHolder(itemView) {
    /**
     * Each view is looked up on first access and then cached for the life of the holder, so
     * rebinding a recycled row reuses the same references.
     */
    val sensitiveWords: TextView by lazy { itemView.findViewById<TextView>(R.id.sensitive_words) }
    val tvSrc: TextView by lazy { itemView.findViewById<TextView>(R.id.tvSrc) }
    val tvDst: TextView by lazy { itemView.findViewById<TextView>(R.id.tvDst) }
    val line: View by lazy { itemView.findViewById<View>(R.id.line) }
    val tvTransStatus: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_translate) }
    /**
     * Visibility of every view is reset first because the holder is reused, and the steps below
     * then decide the final state. This matters for views that later steps only switch on, such as
     * the notice and the play icon.
     */
    private fun bindData(textMessage: TextMessage,msg: CustomTextTransMessageBean,position:Int) {
        sensitiveWords.visibility = View.GONE
        tvTransStatus.visibility = View.GONE
        msgIvPlay.visibility = View.GONE

        tvSrc.visibility = View.VISIBLE
        tvDst.visibility = View.VISIBLE
        line.visibility = View.VISIBLE

        tvSrc.text = textMessage.src
        tvDst.text = textMessage.dst ?: ""

        // In forward mode every text is white. Otherwise your own messages use black and received
        // messages use white.
        if (isForwardMode) {
            sensitiveWords.setTextColor(Color.WHITE)
            tvTransStatus.setTextColor(Color.WHITE)
            tvSrc.setTextColor(Color.WHITE)
            tvDst.setTextColor(Color.WHITE)
        } else {
            sensitiveWords.setTextColor(if (msg.isSelf) Color.BLACK else Color.WHITE)
            tvTransStatus.setTextColor(if (msg.isSelf) Color.BLACK else Color.WHITE)
            tvSrc.setTextColor(if (msg.isSelf) Color.BLACK else Color.WHITE)
            tvDst.setTextColor(if (msg.isSelf) Color.BLACK else Color.WHITE)
        }
        // With close_original set, a received message shows its source only while it has no
        // translation. For example, a dst of "Hola" hides tvSrc, while a null or empty dst keeps
        // it. Your own messages always show the source. The divider then copies the source's
        // visibility.
        val sp = MmkvHelper.mmkv
        //关闭原文
        tvSrc.visibility =
            if (sp.getBoolean("close_original", false) && !msg.isSelf) {
                if (textMessage.dst.isNullOrEmpty()) View.VISIBLE else View.GONE
            } else View.VISIBLE
        line.visibility = tvSrc.visibility
        // If either text is flagged, only the notice is shown. The play icon stays hidden from the
        // reset, and this bind sets no click listener.
        if (IllegalTextService.isReplaceContext(textMessage.src) || IllegalTextService.isReplaceContext(
                textMessage.dst ?: ""
            )
        ) {
            sensitiveWords.visibility = View.VISIBLE
            tvSrc.visibility = View.GONE
            tvDst.visibility = View.GONE
            line.visibility = View.GONE
        } else {
            // Your own messages show only the source text. The early return skips the play icon,
            // auto translation and the click listener.
            if (msg.isSelf) {
                line.visibility = View.GONE
                tvDst.visibility = View.GONE
                return
            }
            // The play icon appears only when a translation exists and its synthesis flag is
            // exactly true. A null flag counts as false.
            if (!textMessage.dst.isNullOrEmpty() && textMessage.synthesis == true) {
                msgIvPlay.setImageResource(R.mipmap.im_voice_msg_play)
                msgIvPlay.visibility = View.VISIBLE
            }

            //如果翻译文本为空
            if (textMessage.dst.isNullOrEmpty()) {
                line.visibility = View.GONE
                tvDst.visibility = View.GONE
            }
            //自动转义
            if (msg.isGroup) {
                // Auto translation runs only for group messages newer than the presenter's open
                // time, with automatic broadcasting on and a source language different from the
                // user's. For example, open time 1000, message time 1500, language "en" and from
                // "zh" all pass. A message time of 900 does not.
                val servise = presenter.getLoginInfoService()
                if (presenter.getOpenTime() < msg.messageTime &&
                    servise.autoBroadcastGroup && servise.language != textMessage.from
                ) {
                    //原语种不是当前设置语言
                    if (textMessage.dst.isNullOrEmpty()) {
                        //翻译为空持续翻译
                        tvTransStatus.setText(R.string.chat_translating)
                        tvTransStatus.visibility = View.VISIBLE
                        // Translates from the message's own source language into the user's
                        // current language, and the result arrives later through the callback.
                        presenter.translateText(
                            textMessage.src, textMessage.from,
                            servise.language, object : DataCallback<String> {
                                override fun onSuccess(data: String?) {
                                    // An empty result or an error only changes the status label.
                                    // dst stays empty, so the next bind under the same conditions
                                    // requests the translation again.
                                    if (data.isNullOrEmpty()) {
                                        if (boundMsg === msg) tvTransStatus.setText(R.string.res_trans_fail)
                                    } else {
                                        // The translation is written into textMessage, stored
                                        // under msg.id and shown if the row still holds msg. A
                                        // later bind therefore finds dst filled and does not
                                        // translate again.
                                        textMessage.dst = data
                                        textMessage.synthesis = servise.isPlayVoice
                                        textMessage.to = servise.language
                                        updataMsg(textMessage, position, msg.id, servise.isPlayVoice)
                                        if (boundMsg === msg) updataView(msg, textMessage)
                                    }
                                }

                                override fun onError(
                                    module: String?,
                                    errCode: Int,
                                    errMsg: String?
                                ) {
                                    if (boundMsg === msg) tvTransStatus.setText(R.string.res_trans_fail)
                                }
                            })
                    }
                }
            }
            // Tapping with no stored audio URL synthesizes speech first. Once a URL is known, it
            // is played directly.
            msgIvPlay.setOnClickListener(object : V2IClickListener {
                override fun onIClick(v: View?) {

                    if (textMessage.dstUrl.isNullOrEmpty()) {
                        synthesisAndPlayAudio(
                            textMessage,
                            msg.id,
                            textMessage.dst ?: "",
                            textMessage.gender,
                            msgIvPlay,
                            R.drawable.im_play_text_message,
                            R.mipmap.im_voice_msg_play
                        )
                    } else {
                        playAudio(
                            textMessage,
                            msg.id, textMessage.dstUrl!!, msgIvPlay!!,
                            R.drawable.im_play_text_message,
                            R.mipmap.im_voice_msg_play
                        )
                    }

                }
            })
        }
    }

    /**
     * 下载合成的音频文件
     */
    private fun downloadPCM(textMessage: TextMessage, url: String, callback: OnClickListener<String>) {
        // On success, the local path is recorded in the synthesis table under the same key that
        // loadSynthsisPath looks up, and only then handed to the callback. On an empty result or
        // an error a toast is shown and the callback is never called, so playback does not start.
        presenter.downloadSynthesis(url, object : DataCallback<String> {
            override fun onSuccess(data: String?) {

                if (data.isNullOrEmpty()) {
                    ToastUtil.toastShortMessage(R.string.res_paly_faile)
                } else {
                    //更新合成音频地址
                    updataMsg(data, textMessage)
                    callback.onClick(data)
                }
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                ToastUtil.toastShortMessage(R.string.res_paly_faile)
            }
        })
    }

    /**
     * The query runs on the io scheduler and delivers on the main thread. A stored record with a
     * non-empty messageId replaces the message's own TextMessage with one rebuilt from the
     * record's six fields. An error or an empty id falls back to the TextMessage passed in.
     */
    private fun loadLocalData(
        msg: CustomTextTransMessageBean,
        textMessage: TextMessage,
        param: OnClickListener<TextMessage>
    ) {
        DataBaseUtils.getDBWithUser().customMessageDao.let {
            it.findForId(msg.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<CustomMessage> {
                override fun onError(e: Throwable) {
                    param.onClick(textMessage)
                }
                override fun onSubscribe(d: Disposable) {
                }
                override fun onSuccess(data: CustomMessage) {
                    if (data.messageId.isEmpty()) {
                        param.onClick(textMessage)
                    } else {
                        param.onClick(
                            TextMessage(
                                data.src,
                                data.dst,
                                data.dstUrl,
                                data.from,
                                data.to,
                                data.synthesis
                            )
                        )
                    }
                }
            })
        }
    }

    /**
     * 查询存储合成语音是否存在
     */
    private fun loadSynthsisPath(
        textMessage: TextMessage,
        url: String,
        param: OnClickListener<String>
    ) {
        // The key joins gender, translation and target language with dashes. For example,
        // "female", "Hello" and a null target give "female-Hello-". By Kotlin string templates, a
        // null gender with target "en" gives "null-Hello-en". A stored non-empty path is used
        // directly; a miss, an error or an empty path leads to downloadPCM.
        DataBaseUtils.getDefult().synthesisDao.findForId("${textMessage.gender}-${textMessage.dst}-${textMessage.to ?: ""}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<SynthesisBean> {
                override fun onError(e: Throwable) {
                    downloadPCM(textMessage, url, param)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(data: SynthesisBean) {
                    if (data.synthesisPath.isEmpty()) {
                        downloadPCM(textMessage, url, param)
                    } else {
                        param.onClick(data.synthesisPath)
                    }
                }
            })
    }

    /**
     * 播放音频
     * param playRes 播放动画
     * param stopRes 播放的静态图
     */
    fun playAudio(
        textMessage: TextMessage,
        key: String,
        path: String,
        imageView: ImageView,
        playRes: Int,
        stopRes: Int
    ) {
        // playRes must be an animation drawable because of the cast on the next line. The icon
        // switches to it before any lookup or download starts.
        imageView.setImageResource(playRes)
        val animation = imageView.drawable as AnimationDrawable//获取AnimatonDrawable
        // ".pcm" URLs go through the synthesis cache or a download and play through
        // AudioPlaybackManager. Any other path plays through AudioManager directly. Each branch
        // stops the other player first, so the two never play at once.
        if (path.contains(".pcm")) {
            loadSynthsisPath(textMessage, path, object : OnClickListener<String> {
                override fun onClick(t: String) {
                    animation.start()
                    AudioManager.getInstance().stopPlay()
                    AudioPlaybackManager.getInstance().play(
                        key, t,
                        object : AudioPlaybackManager.CompletionListener {
                        override fun onCountDown(countDown: Int) {
                        }

                        // The stop and icon reset are posted to the view, so they run on the UI
                        // thread whichever thread reports completion.
                        override fun onCompletion(success: Boolean?) {
                            imageView.post {
                                animation.stop()
                                imageView.setImageResource(stopRes)
                            }
                        }
                    })
                }
            })
        } else {
            animation.start()
            AudioPlaybackManager.getInstance().stopPlay()
            AudioManager.getInstance().play(
                key, path,
                object : AudioPlaybackManager.CompletionListener {
                    override fun onCountDown(countDown: Int) {
                    }

                    override fun onCompletion(success: Boolean?) {
                        imageView.post {
                            animation.stop()
                            imageView.setImageResource(stopRes)
                        }
                    }
                })
        }
    }

    /**
     * 持续合成和播放声音
     * param stopRes 播放的静态图
     */
    fun synthesisAndPlayAudio(
        textMessage: TextMessage,
        key: String,
        text: String,
        gender: String?,
        imageView: ImageView,
        playRes: Int,
        stopRes: Int
    ) {
        // Empty text returns without a toast or any playback.
        if (text.isEmpty()) return
        // The target language is passed as an empty string when the message has none.
        presenter.synthesizeSpeech(
            text,
            gender,
            textMessage.to ?: "",
            object : DataCallback<String> {
                override fun onSuccess(data: String?) {

                    if (data.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage(R.string.res_paly_faile)
                    } else {
                        //更新合成音频地址
                        textMessage.dstUrl = data
                        // The URL is kept on the message, so the next tap plays it directly; the
                        // file it names is cached once downloaded.
                        playAudio(textMessage, key, data, imageView, playRes, stopRes)
                    }
                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    ToastUtil.toastShortMessage(R.string.res_paly_faile)
                }
            })
    }

    /**
     * 保存翻译结果
     */
    private fun updataMsg(textMessage: TextMessage, position: Int, id: String, synthesis: Boolean) {
        // Saves the translation under the message id, so loadLocalData returns it on later binds.
        // The synthesis flag comes from the user's isPlayVoice setting at translation time. The
        // write runs on the io scheduler, and nothing waits for it.
        val message = CustomMessage(
            id,
            textMessage.src,
            textMessage.dst,
            null,
            textMessage.dstUrl,
            textMessage.from,
            textMessage.to,
            synthesis
        )
        DataBaseUtils.getDBWithUser().customMessageDao
            .insert(message)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    /**
     * 更新合成地址
     */
    private fun updataMsg(synthesisPath: String?, textMessage: TextMessage) {
        // The key must be built exactly as in loadSynthsisPath. Otherwise a downloaded file is
        // never found again and is downloaded on every tap.
        DataBaseUtils.getDefult().synthesisDao
            .insert(
                SynthesisBean(
                    "${textMessage.gender}-${textMessage.dst}-${textMessage.to ?: ""}",
                    textMessage.gender,
                    synthesisPath
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    /**
     * Supplies the layout inflated into the holder's variable content area, which holds all the
     * views bound above.
     */
    override fun getVariableLayout(): Int {
        return R.layout.custom_text_message_layout
    }

    /**
     * Refreshes the row in place after a translation arrives, without a full rebind. It reapplies
     * the close_original and flagged-text rules now that dst is known.
     */
    private fun updataView(msg: CustomTextTransMessageBean, textMessage: TextMessage) {

        tvDst.text = textMessage.dst ?: ""
        tvDst.visibility = View.VISIBLE
        tvTransStatus.visibility = View.GONE
        line.visibility = View.VISIBLE

        val sp = MmkvHelper.mmkv
        //关闭原文
        tvSrc.visibility =
            if (sp.getBoolean("close_original", false) && !msg.isSelf) {
                if (textMessage.dst.isNullOrEmpty()) View.VISIBLE else View.GONE
            } else View.VISIBLE
        line.visibility = tvSrc.visibility
        if (IllegalTextService.isReplaceContext(textMessage.src) || IllegalTextService.isReplaceContext(
                textMessage.dst ?: ""
            )
        ) {
            sensitiveWords.visibility = View.VISIBLE
            tvSrc.visibility = View.GONE
            tvDst.visibility = View.GONE
            line.visibility = View.GONE
        } else {
            //如果有合成
            if (!textMessage.dst.isNullOrEmpty() && textMessage.synthesis == true) {
                msgIvPlay.setImageResource(R.mipmap.im_voice_msg_play)
                msgIvPlay.visibility = View.VISIBLE
            }
            //最后一条完整可见时滚动到底部
            if (mAdapter.isLastItemVisibleCompleted) {
                mAdapter.scrollToEnd()
            }
        }
    }

    override fun layoutVariableViews(msg: TUIMessageBean,position: Int) {
        // Only CustomTextTransMessageBean is handled; any other bean leaves the views as they are.
        if (msg is CustomTextTransMessageBean) {
            // A message whose textMessage is null binds nothing. A saved translation is read back first.
            loadLocalData(msg, msg.textMessage ?: return, object : OnClickListener<TextMessage> { override fun onClick(t: TextMessage) { if (boundMsg === msg) bindData(t, msg, position) } })
        }
    }
}
