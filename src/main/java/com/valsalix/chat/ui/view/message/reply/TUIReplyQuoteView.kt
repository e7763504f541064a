package com.valsalix.chat.ui.view.message.reply

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.valsalix.chat.R
import com.valsalix.chat.bean.message.reply.TUIReplyQuoteBean
import com.valsalix.chat.bean.message.reply.TextReplyQuoteBean

/** The quote of a message inside a reply; the constructor inflates [getLayoutResourceId] into it. */
abstract class TUIReplyQuoteView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, getLayoutResourceId(), this)
    }

    abstract fun getLayoutResourceId(): Int

    abstract fun onDrawReplyQuote(quoteBean: TUIReplyQuoteBean?)

    open fun setSelf(isSelf: Boolean) {}

    open fun setSelf(isSelf: Boolean, isForwardMode: Boolean) = setSelf(isSelf)
}

/** A quoted text; also the "not found" placeholder. */
open class TextReplyQuoteView(context: Context) : TUIReplyQuoteView(context) {
    val textView: TextView = findViewById(R.id.quote_text)

    override fun getLayoutResourceId() = R.layout.reply_quote_text

    override fun onDrawReplyQuote(quoteBean: TUIReplyQuoteBean?) {
        textView.text = (quoteBean as? TextReplyQuoteBean)?.text
    }

    override fun setSelf(isSelf: Boolean) = textView.setTextColor(if (isSelf) Color.BLACK else Color.WHITE)
}

/** A quoted translated voice: white in forward mode, else by side. */
class CustomAudioTransReplyQuoteView(context: Context) : TextReplyQuoteView(context) {
    override fun setSelf(isSelf: Boolean, isForwardMode: Boolean) = setSelf(isSelf && !isForwardMode)
}
