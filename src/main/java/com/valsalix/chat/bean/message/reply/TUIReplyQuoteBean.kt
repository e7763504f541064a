/*
 * Describes a reply's quoted message. messageType and defaultAbstract hold its type and summary,
 * and getReplyQuoteViewClass names the view class that draws it. The base class returns null.
 * TextReplyQuoteBean adds the quoted text and points to TextReplyQuoteView;
 * CustomGiftReplyQuoteBean carries the gift and points to CustomGiftReplyQuoteView.
 */
package com.valsalix.chat.bean.message.reply

import com.valsalix.bean.goods.GiftBean
import com.valsalix.chat.ui.view.message.reply.CustomGiftReplyQuoteView
import com.valsalix.chat.ui.view.message.reply.TUIReplyQuoteView
import com.valsalix.chat.ui.view.message.reply.TextReplyQuoteView

/** What a reply shows of the message it quotes, and the view class that draws it. */
open class TUIReplyQuoteBean {
    var messageType = 0
    var defaultAbstract = ""

    open fun getReplyQuoteViewClass(): Class<out TUIReplyQuoteView>? = null
}

class TextReplyQuoteBean : TUIReplyQuoteBean() {
    var text: String? = null

    override fun getReplyQuoteViewClass(): Class<out TUIReplyQuoteView>? = TextReplyQuoteView::class.java
}

class CustomGiftReplyQuoteBean(val giftBean: GiftBean?) : TUIReplyQuoteBean() {
    override fun getReplyQuoteViewClass(): Class<out TUIReplyQuoteView>? = CustomGiftReplyQuoteView::class.java
}
