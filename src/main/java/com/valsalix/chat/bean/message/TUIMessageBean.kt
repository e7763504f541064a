package com.valsalix.chat.bean.message

import com.valsalix.bean.LightUpMessage
import com.valsalix.bean.TextMessage
import com.valsalix.bean.goods.GiftBean
import com.valsalix.chat.bean.message.reply.CustomGiftReplyQuoteBean
import com.valsalix.chat.bean.message.reply.TUIReplyQuoteBean
import com.valsalix.chat.bean.message.reply.TextReplyQuoteBean
import com.valsalix.chat.utils.ChatMessageUtils

/**
 * A chat message: [isSelf] when the current user sent it; [messageTime] in ms, compared with the
 * chat's open time.
 */
abstract class TUIMessageBean(
    val id: String,
    val isSelf: Boolean,
    val isGroup: Boolean = false,
    val messageTime: Long = System.currentTimeMillis()
) {
    /** The message's text, or "" when it has none. */
    open fun getExtra(): String = ""

    /** The type a quote of this message shows ([ChatMessageUtils] constants). */
    open val messageType get() = ChatMessageUtils.MSG_TYPE_CUSTOM
}

class TextMessageBean(id: String, isSelf: Boolean, private val text: String) : TUIMessageBean(id, isSelf) {
    override fun getExtra() = text
    override val messageType get() = ChatMessageUtils.MSG_TYPE_TEXT
}

class CustomTextTransMessageBean(
    id: String, isSelf: Boolean, isGroup: Boolean, messageTime: Long, val textMessage: TextMessage?
) : TUIMessageBean(id, isSelf, isGroup, messageTime) {
    override fun getExtra() = textMessage?.src ?: ""
    override val messageType get() = ChatMessageUtils.MSG_TYPE_TEXT
}

class CustomGiftMessageBean(id: String, isSelf: Boolean, val giftBean: GiftBean?) : TUIMessageBean(id, isSelf)

class CustomLightUpMessageBean(id: String, isSelf: Boolean, val lightUpMessage: LightUpMessage?) :
    TUIMessageBean(id, isSelf)

/**
 * A reply: its own content (text or translated text) and a quote of the original message, which
 * is null when the original is not in the chat; [originMsgType] and [originAbstract] then describe
 * it.
 */
class ReplyMessageBean(
    id: String,
    isSelf: Boolean,
    private val contentMessageBean: TUIMessageBean,
    private val originMsgId: String,
    private val originMsgSender: String?,
    private val originMessageBean: TUIMessageBean?,
    private val originMsgType: Int = originMessageBean?.messageType ?: ChatMessageUtils.MSG_TYPE_TEXT,
    private val originAbstract: String = originMessageBean?.getExtra() ?: ""
) : TUIMessageBean(id, isSelf) {

    fun getContentMessageBean() = contentMessageBean
    fun getOriginMsgId() = originMsgId
    fun getOriginMsgSender() = originMsgSender
    fun getOriginMessageBean() = originMessageBean
    override fun getExtra() = contentMessageBean.getExtra()

    /** A gift quote for a gift, else the original's text. */
    fun getReplyQuoteBean(): TUIReplyQuoteBean {
        val gift = originMessageBean as? CustomGiftMessageBean
        val bean = if (gift != null) CustomGiftReplyQuoteBean(gift.giftBean) else TextReplyQuoteBean().apply { text = originAbstract }
        return bean.apply { messageType = originMsgType; defaultAbstract = originAbstract }
    }
}
