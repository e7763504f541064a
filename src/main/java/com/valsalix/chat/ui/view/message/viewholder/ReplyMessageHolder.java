/*
 * Binds a chat row that replies to an earlier message. It shows the quoted sender, the reply text
 * and a quote box for the original message. layoutVariableViews is the entry point. Plain text
 * replies render at once. Translated text replies first read the stored translation from the
 * per-user database in loadLocalData, then draw it in bindData. bindData may ask the presenter to
 * translate a group message, then save the result and refresh the row through updataView. The
 * quote box comes from performQuote, or from performNotFound when the original is gone. The
 * playback helpers resolve the synthesized speech, either through a PCM file cache or a streamed
 * URL, and play it. Asynchronous callbacks compare boundMsg with the reply they started for before
 * touching views, so late results are dropped.
 */
package com.valsalix.chat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalix.base.services.ILoginInfoService;
import com.valsalix.base.storage.MmkvHelper;
import com.valsalix.base.utils.listener.OnClickListener;
import com.valsalix.base.utils.toast.ToastUtil;
import com.valsalix.bean.TextMessage;
import com.valsalix.bean.message.CustomMessage;
import com.valsalix.bean.message.SynthesisBean;
import com.valsalix.chat.R;
import com.valsalix.chat.bean.message.CustomTextTransMessageBean;
import com.valsalix.chat.bean.message.ReplyMessageBean;
import com.valsalix.chat.bean.message.TUIMessageBean;
import com.valsalix.chat.bean.message.TextMessageBean;
import com.valsalix.chat.bean.message.reply.TUIReplyQuoteBean;
import com.valsalix.chat.bean.message.reply.TextReplyQuoteBean;
import com.valsalix.chat.ui.view.message.reply.CustomAudioTransReplyQuoteView;
import com.valsalix.chat.ui.view.message.reply.TUIReplyQuoteView;
import com.valsalix.chat.ui.view.message.reply.TextReplyQuoteView;
import com.valsalix.chat.utils.ChatMessageUtils;
import com.valsalix.code.component.AudioManager;
import com.valsalix.code.component.AudioPlaybackManager;
import com.valsalix.code.component.interfaces.DataCallback;
import com.valsalix.code.util.IllegalTextService;
import com.valsalix.code.util.face.FaceTextUtils;
import com.valsalix.room.DataBaseUtils;
import com.valsalix.widght.listener.ILongClickListener;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Uses the inherited members msgContentFrame, msgIvPlay, presenter, mAdapter, isForwardMode,
 * onItemClickListener and boundMsg, none of which are declared here.
 */
public class ReplyMessageHolder extends MessageContentHolder {
    private TextView senderNameTv;
    private TextView replyContentTv;
    /**
     * Shows the translated text (dst) of a translated reply.
     */
    private TextView tvDst;
    /**
     * Replaces both original and translation when IllegalTextService flags either text.
     */
    private TextView sensitiveWords;
    /**
     * Box holding the quote of the original message; tapping it opens the original by id.
     */
    private View originMsgLayout;
    /**
     * Holds exactly one quote view after each successful bind, because every add is preceded by
     * removeAllViews.
     */
    private FrameLayout quoteFrameLayout;
    /**
     * Divider coloured by setThemeColor; separate from transline, which splits original from
     * translation.
     */
    private View line ;
    /**
     * Shows translation progress or failure text for group auto-translation.
     */
    private TextView tvTransStatus;
    /**
     * Separator between original and translation; its visibility is made to follow replyContentTv,
     * so it only shows when the original is shown.
     */
    private View transline;

    /**
     * Views are looked up once per holder and reused across binds, so each bind must reset any
     * visibility or colour it relies on.
     */
    public ReplyMessageHolder(View itemView) {
        super(itemView);
        senderNameTv = itemView.findViewById(R.id.sender_tv);
        replyContentTv = itemView.findViewById(R.id.reply_content_tv);
        originMsgLayout = itemView.findViewById(R.id.origin_msg_abs_layout);
        quoteFrameLayout = itemView.findViewById(R.id.quote_frame_layout);
        sensitiveWords = itemView.findViewById(R.id.sensitive_words);
        tvDst = itemView.findViewById(R.id.tv_custom_translate);
        transline = itemView.findViewById(R.id.line);
        tvTransStatus = itemView.findViewById(R.id.tv_trans_load);
        line =  itemView.findViewById(R.id.reply_line);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_reply;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // Precondition: msg must be a ReplyMessageBean, or the cast throws ClassCastException.
        ReplyMessageBean replyMessageBean = (ReplyMessageBean) msg;
        TUIMessageBean contentMessageBean = replyMessageBean.getContentMessageBean();
        // For plain text replies, getExtra supplies the text that is displayed.
        String content = contentMessageBean.getExtra();
        String originMsgSender = replyMessageBean.getOriginMsgSender();
        senderNameTv.setText(originMsgSender + ":");
        if (contentMessageBean instanceof TextMessageBean) {
            // A reused row may still show a translated reply's views.
            replyContentTv.setVisibility(View.VISIBLE);
            tvDst.setVisibility(View.GONE);
            transline.setVisibility(View.GONE);
            tvTransStatus.setVisibility(View.GONE);
            sensitiveWords.setVisibility(View.GONE);
            // Plain text replies need no database lookup, so they render synchronously here.
            FaceTextUtils.setFaceText(replyContentTv, content, false);
        } else {
            // Non-text contents go to performCustomMsg, which only acts on
            // CustomTextTransMessageBean.
            performCustomMsg(contentMessageBean, position, replyMessageBean);
        }
        // The quote box is rebuilt on every bind, whatever the content type.
        performMsgAbstract(replyMessageBean, position);

        // For received translated replies, bindData may later replace this listener with one that
        // reports replyMessageBean instead of msg.
        msgContentFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(view, position, msg);
                }
                return true;
            }
        });

        // Passes msgContentFrame instead of the quote view, so the long-press menu anchors to the
        // bubble.
        originMsgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(msgContentFrame, position, msg);
                }
                return true;
            }
        });
        // bindData runs once the saved translation is read back, after this, so in forward mode its
        // white wins over the colour picked here.
        setThemeColor(msg);
    }

    /**
     * Does nothing when the transliterated content has no TextMessage; otherwise binding completes
     * asynchronously.
     */
    private void performCustomMsg(TUIMessageBean contentMessageBean, int position, ReplyMessageBean replyMessageBean) {
        if (contentMessageBean instanceof CustomTextTransMessageBean){
            CustomTextTransMessageBean msg = (CustomTextTransMessageBean) contentMessageBean;
            TextMessage textMessage = msg.getTextMessage();
            if (textMessage != null){
                // loadLocalData delivers on the main thread; if the holder was rebound to another
                // message meanwhile, boundMsg differs and the stale result is not drawn.
                loadLocalData(msg, textMessage, data -> {
                    if (boundMsg == replyMessageBean) bindData(data, msg, position, replyMessageBean);
                });
            }
        }
    }

    private void performMsgAbstract(final ReplyMessageBean replyMessageBean, final int position) {
        // A non-null original means it is available locally and can be drawn with its own quote
        // view; otherwise a text fallback is built from the quote bean.
        final TUIMessageBean messageBean = replyMessageBean.getOriginMessageBean();
        final TUIReplyQuoteBean quoteBean = replyMessageBean.getReplyQuoteBean();
        if (messageBean != null) {
            performQuote(quoteBean, replyMessageBean);
        } else {
            performNotFound(quoteBean, replyMessageBean);
        }

        originMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Reports the original's id so the listener can locate the original message.
                    onItemClickListener.onReplyMessageClick(view, position, replyMessageBean.getOriginMsgId());
                }
            }
        });
    }

    private void performQuote(TUIReplyQuoteBean quoteBean, final ReplyMessageBean replyMessageBean) {
        // The quote bean chooses the view class; a null class leaves the frame as the previous
        // bind left it.
        Class<? extends TUIReplyQuoteView> clazz = quoteBean.getReplyQuoteViewClass();
        if (clazz != null) {
            TUIReplyQuoteView replyQuoteView = null;
            try {
                // Reflection needs a public constructor taking a Context. Any failure only prints
                // a stack trace and leaves replyQuoteView null, so the old frame contents stay.
                Constructor<? extends TUIReplyQuoteView> constructor = clazz.getConstructor(Context.class);
                replyQuoteView = constructor.newInstance(itemView.getContext());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            if (replyQuoteView != null) {
                // The quote is drawn before the view replaces the previous one in the frame.
                replyQuoteView.onDrawReplyQuote(quoteBean);
                quoteFrameLayout.removeAllViews();
                quoteFrameLayout.addView(replyQuoteView);
                if (replyQuoteView instanceof CustomAudioTransReplyQuoteView){
                    // The audio-translation quote view also receives isForwardMode; other quote
                    // views only get the sender side.
                    replyQuoteView.setSelf(replyMessageBean.isSelf(),isForwardMode);
                } else {
                    replyQuoteView.setSelf(replyMessageBean.isSelf());
                }
            }
        }
    }

    private void performNotFound(TUIReplyQuoteBean quoteBean, ReplyMessageBean replyMessageBean) {
        // Text is the type prefix plus the default abstract. For a type whose abstract is hidden,
        // abs becomes empty and only the prefix shows.
        String notFoundPrefix = ChatMessageUtils.getTypePrefix(quoteBean.getMessageType());
        String abs = quoteBean.getDefaultAbstract();
        if (ChatMessageUtils.isAbstractHidden(quoteBean.getMessageType())) {
            abs = "";
        }
        TextReplyQuoteBean textReplyQuoteBean = new TextReplyQuoteBean();
        textReplyQuoteBean.setText(notFoundPrefix + abs);
        // The fallback is always a plain TextReplyQuoteView, whatever the original type.
        TextReplyQuoteView notFoundView = new TextReplyQuoteView(itemView.getContext());
        notFoundView.onDrawReplyQuote(textReplyQuoteBean);
        notFoundView.setSelf(replyMessageBean.isSelf());
        quoteFrameLayout.removeAllViews();
        quoteFrameLayout.addView(notFoundView);
    }

    /**
     * Picks colours by side. Received replies get a white box background, accent sender name and
     * white reply text. Own replies get an eee background, 888888 sender name and black reply
     * text.
     */
    private void setThemeColor(TUIMessageBean msg){
        Resources resources = itemView.getContext().getResources();
        if(!msg.isSelf()){
            originMsgLayout.setBackgroundResource(R.drawable.common_bg_white_6dp);

            senderNameTv.setTextColor(resources.getColor(R.color.res_colorAccent));
            replyContentTv.setTextColor(resources.getColor(R.color.white));
            line.setBackgroundColor(resources.getColor(R.color.chat_other_reply_quote_bg_color));
        } else {
            originMsgLayout.setBackgroundResource(R.drawable.res_bg_eee_r6);

            senderNameTv.setTextColor(resources.getColor(R.color.contacts_color_888888));
            replyContentTv.setTextColor(resources.getColor(R.color.black));
            line.setBackgroundColor(resources.getColor(R.color.chat_self_reply_line_bg_color));
        }
    }

    /**
     * Persists a translated text as a CustomMessage keyed by the message id in the per-user
     * database. It runs on the io scheduler and no result is observed.
     */
    private void updataMsg(TextMessage textMessage, int position,String id,boolean isSynthesis){
        final CustomMessage msg = new CustomMessage(id,textMessage.getSrc(),textMessage.getDst(),
                null,textMessage.getDstUrl(),textMessage.getFrom(),textMessage.getTo(),isSynthesis);
        DataBaseUtils.INSTANCE.getDBWithUser().getCustomMessageDao().insert(msg)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Draws a translated reply from the loaded TextMessage. Views are first reset to a known
     * state, then narrowed in this order: the close_original rule, the sensitive-word override,
     * own-message rule, empty-translation rule.
     */
    private void bindData(TextMessage msgData, CustomTextTransMessageBean msg, int position, ReplyMessageBean replyMessageBean) {
        sensitiveWords.setVisibility(View.GONE);
        tvTransStatus.setVisibility(View.GONE);
        msgIvPlay.setVisibility(View.GONE);

        replyContentTv.setVisibility(View.VISIBLE);
        tvDst.setVisibility(View.VISIBLE);
        transline.setVisibility(View.VISIBLE);

        // The original comes from the TextMessage's src here, not from getExtra as in the plain
        // text path.
        replyContentTv.setText(msgData.getSrc());
        // A null dst is shown as empty text rather than passed to the view.
        tvDst.setText(msgData.getDst() == null ? "" : msgData.getDst());
        // In forward mode every text is white regardless of side; this runs after setThemeColor,
        // so it overrides the colours chosen there.
        if (isForwardMode) {
            sensitiveWords.setTextColor(Color.WHITE);
            tvTransStatus.setTextColor(Color.WHITE);
            replyContentTv.setTextColor(Color.WHITE);
            tvDst.setTextColor(Color.WHITE);
        } else {
            //设置颜色
            sensitiveWords.setTextColor(msg.isSelf() ? Color.BLACK : Color.WHITE);
            tvTransStatus.setTextColor(msg.isSelf() ? Color.BLACK : Color.WHITE);
            replyContentTv.setTextColor(msg.isSelf() ? Color.BLACK : Color.WHITE);
            tvDst.setTextColor(msg.isSelf() ? Color.BLACK : Color.WHITE);
        }
        // The close_original preference is read on each bind and defaults to false when unset.
        boolean closeOriginal = MmkvHelper.INSTANCE.getMmkv().getBoolean("close_original", false);
        //只翻译就隐藏
        replyContentTv.setVisibility(closeOriginal && !msg.isSelf() && !TextUtils.isEmpty(msgData.getDst()) ? View.GONE : View.VISIBLE);
        // The separator shows only while both texts are visible.
        transline.setVisibility(replyContentTv.getVisibility());
        IllegalTextService illegalTextService = IllegalTextService.INSTANCE;
        // A null dst is checked as an empty string. A hit on either text hides original,
        // translation and separator, leaving only the sensitive-word notice.
        if (illegalTextService.isReplaceContext(msgData.getSrc()) || illegalTextService.isReplaceContext(msgData.getDst() != null ? msgData.getDst() : "")) {
            sensitiveWords.setVisibility(View.VISIBLE);
            replyContentTv.setVisibility(View.GONE);
            tvDst.setVisibility(View.GONE);
            transline.setVisibility(View.GONE);
        } else {
            if (msg.isSelf()) {
                //自己的消息只显示原文
                transline.setVisibility(View.GONE);
                tvDst.setVisibility(View.GONE);
            } else {
                // getSynthesis is a nullable Boolean, so null counts as false; the play button
                // needs both a translation and the synthesis flag.
                if (!TextUtils.isEmpty(msgData.getDst()) && msgData.getSynthesis() != null && msgData.getSynthesis()) {
                    msgIvPlay.setImageResource(R.mipmap.im_voice_msg_play);
                    msgIvPlay.setVisibility(View.VISIBLE);
                }
                // No translation yet means nothing to separate, so separator and translation are
                // hidden.
                if(TextUtils.isEmpty(msgData.getDst())){
                    transline.setVisibility(View.GONE);
                    tvDst.setVisibility(View.GONE);
                }
                if (msg.isGroup()) {
                    //只处理群聊
                    ILoginInfoService infoService = presenter.getLoginInfoService();
                    // Auto-translation needs all four conditions. The message arrived after
                    // presenter.getEnterTime(), auto-broadcast is on, the source language differs
                    // from the user's, and no stored translation exists. Example: source "en" with
                    // user language "en" sends no request.
                    if (presenter.getEnterTime() < msg.getMessageTime()
                            && infoService.getAutoBroadcastGroup()
                            && !infoService.getLanguage().equals(msgData.getFrom())
                            && TextUtils.isEmpty(msgData.getDst())) {
                        tvTransStatus.setText(R.string.chat_translating);
                        tvTransStatus.setVisibility(View.VISIBLE);
                        presenter.translateText(msgData.getSrc(), msgData.getFrom(), infoService.getLanguage(), new DataCallback<String>() {
                            @Override
                            public void onProgress(Object progress) {
                                DataCallback.super.onProgress(progress);
                            }

                            @Override
                            public void onSuccess(String s) {
                                // An empty result counts as failure, the same as onError.
                                if (TextUtils.isEmpty(s)) {
                                    if (boundMsg == replyMessageBean) tvTransStatus.setText(R.string.res_trans_fail);
                                } else {
                                    // Updates the model in memory, then saves it to the database
                                    // and refreshes the views if they still show this reply.
                                    msgData.setDst(s);
                                    // Fields are set before updataMsg so the saved record carries
                                    // the translation, voice flag and target language.
                                    msgData.setSynthesis(infoService.isPlayVoice());
                                    msgData.setTo(infoService.getLanguage());
                                    // The database write happens even if the row has been rebound;
                                    // only the view update is guarded.
                                    updataMsg(msgData, position,msg.getId(),infoService.isPlayVoice());
                                    if (boundMsg == replyMessageBean) updataView(msg, msgData);
                                }
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                if (boundMsg == replyMessageBean) tvTransStatus.setText(R.string.res_trans_fail);
                            }
                        });
                    }
                }
                // Without a stored audio URL the translation is synthesized first; a stored URL is
                // played directly.
                msgIvPlay.setOnClickListener(view -> {
                    if (TextUtils.isEmpty(msgData.getDstUrl())) {
                        String content = msgData.getDst() == null ? "" : msgData.getDst();
                        synthesisAndPlayAudio(msgData,msg.getId(), content, msgData.getGender(), msgIvPlay, R.drawable.im_play_text_message, R.mipmap.im_voice_msg_play);
                    } else {
                        playAudio(msgData,msg.getId(), msgData.getDstUrl() == null ? "" : msgData.getDstUrl(), msgIvPlay, R.drawable.im_play_text_message, R.mipmap.im_voice_msg_play);
                    }
                });
                // Listeners are only replaced when a listener exists. Text views forward
                // msgContentFrame as the anchor, matching the bubble's long press.
                if (onItemClickListener != null) {
                    //设置长按监听
                    msgContentFrame.setOnLongClickListener(new ILongClickListener() {
                        @Override
                        public boolean onLongIClick(@Nullable View view) {
                            onItemClickListener.onMessageLongClick(view, position, replyMessageBean);
                            return true;
                        }
                    });
                    replyContentTv.setOnLongClickListener(new ILongClickListener() {
                        @Override
                        public boolean onLongIClick(@Nullable View view) {
                            onItemClickListener.onMessageLongClick(msgContentFrame, position, replyMessageBean);
                            return true;
                        }
                    });
                    tvDst.setOnLongClickListener(new ILongClickListener() {
                        @Override
                        public boolean onLongIClick(@Nullable View view) {
                            onItemClickListener.onMessageLongClick(msgContentFrame, position, replyMessageBean);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Refreshes a row after translation succeeds. It repeats bindData's close_original and
     * sensitive-word rules so the result looks the same as after a fresh bind.
     */
    private void updataView(CustomTextTransMessageBean customMessageBean, TextMessage data) {
        if (data != null) {
            tvDst.setText(TextUtils.isEmpty(data.getDst()) ? "" : data.getDst());
            tvDst.setVisibility(View.VISIBLE);
            // The translating status is hidden because the translation has arrived.
            tvTransStatus.setVisibility(View.GONE);
            transline.setVisibility(View.VISIBLE);

            boolean closeOriginal = MmkvHelper.INSTANCE.getMmkv().getBoolean("close_original", false);
            replyContentTv.setVisibility(closeOriginal && !customMessageBean.isSelf() && !TextUtils.isEmpty(data.getDst()) ? View.GONE : View.VISIBLE);
            transline.setVisibility(replyContentTv.getVisibility());
            IllegalTextService illegalTextService = IllegalTextService.INSTANCE;
            if (illegalTextService.isReplaceContext(data.getSrc()) || illegalTextService.isReplaceContext(data.getDst() != null ? data.getDst() : "")) {
                sensitiveWords.setVisibility(View.VISIBLE);
                replyContentTv.setVisibility(View.GONE);
                tvDst.setVisibility(View.GONE);
                transline.setVisibility(View.GONE);
            } else {
                // Scrolls only when the last item is fully visible, so the taller row does not
                // push the newest message off screen. A reader scrolled up is left in place.
                if (mAdapter.isLastItemVisibleCompleted()) {
                    mAdapter.scrollToEnd();
                }
                // The play button appears only when the translation is non-empty and the synthesis
                // flag is true.
                if (!TextUtils.isEmpty(data.getDst()) && data.getSynthesis() != null && data.getSynthesis()) {
                    msgIvPlay.setImageResource(R.mipmap.im_voice_msg_play);
                    msgIvPlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Empty content returns without any feedback. Synthesis uses msg.getTo() as the language and
     * gender for the voice.
     */
    private void synthesisAndPlayAudio(TextMessage msg,String key, String content, String gender, ImageView msgIvPlay, int imPlayRes, int imPlayVoiceRes) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        presenter.synthesisVoice(content, gender, msg.getTo(), new DataCallback<String>() {
            @Override
            public void onProgress(Object progress) {
                DataCallback.super.onProgress(progress);
            }

            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.INSTANCE.toastShortMessage(R.string.res_paly_faile);
                } else {
                    // The URL is stored only on the in-memory TextMessage, so a later tap on the
                    // same object plays it without synthesizing again.
                    msg.setDstUrl(s);
                    playAudio(msg,key, s, msgIvPlay, imPlayRes, imPlayVoiceRes);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.INSTANCE.toastShortMessage(R.string.res_paly_faile);
            }
        });
    }

    /**
     * imPlayRes must be an animation-list drawable, or the cast to AnimationDrawable fails.
     */
    private void playAudio(TextMessage message, String key, String url, ImageView msgIvPlay, int imPlayRes, int imPlayVoiceRes) {
        msgIvPlay.setImageResource(imPlayRes);
        AnimationDrawable animation = (AnimationDrawable) msgIvPlay.getDrawable();
        // Any URL containing ".pcm" is resolved to a local file and played as raw PCM; anything
        // else is passed to AudioManager.
        if (url.contains(".pcm")) {
            loadSynthsisPath(message, url, new OnClickListener<String>() {
                @Override
                public void onClick(String data) {
                    // The animation starts only once the file path is known, so during lookup or
                    // download the icon stays still.
                    animation.start();
                    AudioManager.getInstance().stopPlay();
                    AudioPlaybackManager.getInstance().playPcm(key, data, new AudioPlaybackManager.CompletionListener() {
                        @Override
                        public void onCompletion(Boolean success) {
                            // The completion callback may run off the main thread, so the icon
                            // reset is posted to the view.
                            msgIvPlay.post(() -> {
                                msgIvPlay.setImageResource(imPlayVoiceRes);
                                animation.stop();
                            });
                        }

                        // Countdown ticks are ignored; only completion changes the icon.
                        public void onCountDown(int countDown) {

                        }
                    });
                }
            });
        } else {
            animation.start();
            AudioPlaybackManager.getInstance().stopPlay();
            // key identifies the message to the player; completion restores the static icon
            // whether or not playback succeeded.
            AudioManager.getInstance().startPlay(key, url, new AudioManager.VoicePlayListener() {

                public void onCountDown(int i) {

                }

                @Override
                public void onPrepared() {

                }

                @Override
                public void onCompletion(Boolean data, String msgKey) {
                    msgIvPlay.post(() -> {
                        msgIvPlay.setImageResource(imPlayVoiceRes);
                        animation.stop();
                    });
                }
            });
        }

    }

    /**
     * Caches a downloaded PCM path under gender + "-" + dst. For example, gender "f" and dst "Hi"
     * give the key "f-Hi", which is the id loadSynthsisPath looks up. It goes to the default
     * database, not the per-user one.
     */
    private void updataMsg(String path, TextMessage textMessage) {
        SynthesisBean bean = new SynthesisBean(textMessage.getGender() + "-" + textMessage.getDst(), textMessage.getGender(), path);
        DataBaseUtils.INSTANCE.getDefult().getSynthesisDao().insert(bean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * A cached row is used only if its file still exists. Both a failed lookup and a deleted file
     * fall back to downloading.
     */
    private void loadSynthsisPath(TextMessage textMessage, String url, OnClickListener<String> callback) {
        DataBaseUtils.INSTANCE.getDefult().getSynthesisDao().findForId(textMessage.getGender() + "-" + textMessage.getDst())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<SynthesisBean>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NotNull SynthesisBean synthesisBean) {
                        File file = new File(synthesisBean.getPath());
                        if (file.exists()) {
                            callback.onClick(synthesisBean.getPath());
                        } else {
                            downloadPCM(textMessage, url, callback);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        downloadPCM(textMessage, url, callback);
                    }
                });
    }

    /**
     * Merges the stored dst, dstUrl and synthesis flag into the in-memory TextMessage. On any
     * error, including no stored row, the callback still runs with the message unchanged, so the
     * row is always drawn.
     */
    private void loadLocalData(CustomTextTransMessageBean message, TextMessage msg, OnClickListener<TextMessage> callback) {
        DataBaseUtils.INSTANCE.getDBWithUser().getCustomMessageDao().findForId(message.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<CustomMessage>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {

            }

            @Override
            public void onSuccess(@NotNull CustomMessage customMessage) {
                msg.setDst(customMessage.getDst());
                msg.setDstUrl(customMessage.getDstUrl());
                msg.setSynthesis(customMessage.getSynthesis());
                // Runs on the main thread because of observeOn, so the callback may touch views.
                callback.onClick(msg);
            }

            @Override
            public void onError(@NotNull Throwable e) {
                callback.onClick(msg);
            }
        });
    }

    /**
     * An empty path or an error shows a toast and never calls back, so playback and the animation
     * do not start. On success the path is cached before playback, so later taps find it locally.
     */
    private void downloadPCM(TextMessage textMessage, String url, OnClickListener<String> callback) {
        presenter.downloadVoiceFile(url, new DataCallback<String>() {
            @Override
            public void onProgress(Object progress) {
                DataCallback.super.onProgress(progress);
            }

            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.INSTANCE.toastShortMessage(R.string.res_paly_faile);
                } else {
                    updataMsg(s, textMessage);
                    callback.onClick(s);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.INSTANCE.toastShortMessage(R.string.res_paly_faile);
            }
        });
    }

}
