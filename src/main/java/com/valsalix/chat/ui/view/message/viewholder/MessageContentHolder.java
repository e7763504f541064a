package com.valsalix.chat.ui.view.message.viewholder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalix.chat.R;
import com.valsalix.chat.bean.message.TUIMessageBean;
import com.valsalix.chat.presenter.ChatPresenter;

/**
 * A message row: the bubble ({@link #msgContentFrame}, holding the type's own layout) and the play
 * icon beside it.
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    protected FrameLayout msgContentFrame;
    protected ImageView msgIvPlay;
    protected OnItemClickListener onItemClickListener;
    protected ChatPresenter presenter;
    protected MessageAdapter mAdapter;
    protected boolean isForwardMode;
    /** The message this row shows now; a lookup that returns later binds only if it still is. */
    protected TUIMessageBean boundMsg;

    public MessageContentHolder(View itemView) {
        super(itemView);
        msgContentFrame = itemView.findViewById(R.id.msg_content_frame);
        msgIvPlay = itemView.findViewById(R.id.msg_iv_play);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    /** Binds [msg]: own messages on the right in their bubble colour, then the type's views. */
    public void layoutViews(MessageAdapter adapter, TUIMessageBean msg, int position) {
        mAdapter = adapter;
        presenter = adapter.getPresenter();
        onItemClickListener = adapter.getListener();
        isForwardMode = adapter.isForwardMode();
        boundMsg = msg;
        ((LinearLayout) itemView).setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
        msgContentFrame.setBackgroundResource(msg.isSelf() ? R.drawable.chat_bubble_self : R.drawable.chat_bubble_other);
        msgIvPlay.setVisibility(View.GONE);
        layoutVariableViews(msg, position);
    }
}
