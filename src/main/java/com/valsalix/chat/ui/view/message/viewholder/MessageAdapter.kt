/*
 * Shows the chat's messages in a RecyclerView and chooses a holder by message class. Each holder
 * binds itself through layoutViews, which reads the presenter, listener and forward mode from this
 * adapter. setData swaps the whole list and redraws every row. The adapter keeps the RecyclerView
 * it is attached to, so it can check whether the last row is visible and scroll to it.
 */
package com.valsalix.chat.ui.view.message.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valsalix.chat.R
import com.valsalix.chat.bean.message.CustomGiftMessageBean
import com.valsalix.chat.bean.message.CustomTextTransMessageBean
import com.valsalix.chat.bean.message.ReplyMessageBean
import com.valsalix.chat.bean.message.TUIMessageBean
import com.valsalix.chat.presenter.ChatPresenter

/** The message list: one holder kind per message class; each bind hands over presenter and listener. */
class MessageAdapter(val presenter: ChatPresenter, var listener: OnItemClickListener) :
    RecyclerView.Adapter<MessageContentHolder>() {

    var isForwardMode = false
    var data: List<TUIMessageBean> = emptyList()
        private set
    private var recyclerView: RecyclerView? = null

    fun setData(list: List<TUIMessageBean>) {
        data = list
        notifyDataSetChanged()
    }

    /** Whether the last message was wholly on screen at the last layout. */
    val isLastItemVisibleCompleted: Boolean
        get() = (recyclerView?.layoutManager as? LinearLayoutManager)
            ?.findLastCompletelyVisibleItemPosition() == itemCount - 1

    /** Scrolls to the last message after the pending layout. */
    fun scrollToEnd() {
        // Right after setData the new rows are not laid out yet; posting lets the scroll run once
        // they are.
        recyclerView?.let { rv -> rv.post { rv.scrollToPosition(itemCount - 1) } }
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        recyclerView = rv
    }

    override fun getItemCount() = data.size

    /**
     * These numbers must match the cases in onCreateViewHolder. Any message that is not a reply, a
     * translated text or a gift gets type 3.
     */
    override fun getItemViewType(position: Int) = when (data[position]) {
        is ReplyMessageBean -> 0
        is CustomTextTransMessageBean -> 1
        is CustomGiftMessageBean -> 2
        else -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageContentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.message_adapter_item, parent, false)
        return when (viewType) {
            0 -> ReplyMessageHolder(view)
            1 -> CustomTextTransMessageHolder(view)
            2 -> CustomGiftMessageHolder(view)
            else -> CustomLightUpMessageHolder(view)
        }
    }

    override fun onBindViewHolder(holder: MessageContentHolder, position: Int) =
        holder.layoutViews(this, data[position], position)
}
