/*
 * Callbacks that message rows raise for long presses, quote taps, light-up taps and gift taps.
 * Every method has an empty default, so a listener overrides only the events it handles.
 */
package com.valsalix.chat.ui.view.message.viewholder;

import android.view.View;

import androidx.annotation.Nullable;

import com.valsalix.bean.LightUpMessage;
import com.valsalix.bean.goods.GiftBean;
import com.valsalix.chat.bean.message.CustomGiftMessageBean;
import com.valsalix.chat.bean.message.CustomLightUpMessageBean;
import com.valsalix.chat.bean.message.TUIMessageBean;

/** What the message list reports: long presses (menu on the bubble), quote taps, accept taps. */
public interface OnItemClickListener {
    /**
     * view may be null, so a handler must not rely on it to anchor its menu.
     */
    default void onMessageLongClick(@Nullable View view, int position, TUIMessageBean msg) {
    }

    default void onReplyMessageClick(View view, int position, String originMsgId) {
    }

    default void onLightUpClike(View view, int position, CustomLightUpMessageBean msg, LightUpMessage lightUpMessage) {
    }

    default void onGiftClike(View view, int position, CustomGiftMessageBean msg, GiftBean giftBean) {
    }
}
