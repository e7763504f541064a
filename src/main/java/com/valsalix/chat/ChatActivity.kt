package com.valsalix.chat

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valsalix.chat.presenter.ChatPresenter
import com.valsalix.chat.ui.view.message.viewholder.MessageAdapter
import com.valsalix.chat.ui.view.message.viewholder.OnItemClickListener

/** The chat screen: the message list above the input. Messages come in through [adapter]. */
class ChatActivity : FragmentActivity(), OnItemClickListener {

    lateinit var adapter: MessageAdapter
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        adapter = MessageAdapter(ChatPresenter(this), this)
        list = findViewById(R.id.rv_messages)
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
    }

    /** A tap on a quote shows the quoted message. */
    override fun onReplyMessageClick(view: View, position: Int, originMsgId: String) {
        val index = adapter.data.indexOfFirst { it.id == originMsgId }
        if (index >= 0) list.scrollToPosition(index)
    }
}
