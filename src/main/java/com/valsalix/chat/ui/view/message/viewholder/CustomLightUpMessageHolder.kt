/*
 * Shows a light-up or invite message card: a background that depends on whether the current user
 * sent it, the creation date, and one action button. layoutVariableViews clears the frame
 * background and then calls loadData. loadData reads the stored row by lightId on the io scheduler
 * and copies its starus onto the message's own LightUpMessage object. On the main thread, bindData
 * then sets the button's background, text and clickability for that status, but only if the holder
 * still shows the same message. The button's click handler acts only while status is 0 and passes
 * the click to onLightUpClike.
 */
package com.valsalix.chat.ui.view.message.viewholder

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valsalix.bean.LightUpMessage
import com.valsalix.chat.R
import com.valsalix.chat.bean.message.CustomLightUpMessageBean
import com.valsalix.chat.bean.message.TUIMessageBean
import com.valsalix.room.DataBaseUtils

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CustomLightUpMessageHolder constructor(itemView: View) :
    MessageContentHolder(itemView) {

    /**
     * The three views are looked up on first access, not at construction.
     */
    val crateTime: TextView by lazy { itemView.findViewById<TextView>(R.id.crate_time) }
    val next: TextView by lazy { itemView.findViewById<TextView>(R.id.next) }
    val clContent: ConstraintLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.cl_content) }

    /**
     * Status 0 gives a highlighted button that anyone can click. Statuses 1 to 3 give a grey
     * button that is clickable only on the sender's side. For example, status 2 with isSelf false
     * gives the grey background, text3 and no click. Any other status keeps the button as it was
     * last bound.
     */
    private fun bindData(
        lightUpMessage: LightUpMessage,
        msg: CustomLightUpMessageBean,
        position: Int
    ) {
        when (lightUpMessage.starus) {
            /**
             * 【邀请】消息状态: 0待确定 1已同意 2已拒绝 3已过期
             * 【点亮】消息状态: 0待点亮 1已点亮 2已拒绝 3已过期
             **/
            0 -> //待确定
            {
                next.setBackgroundResource(R.drawable.res_c482cc_bg_r8)
                next.isClickable = true
                next.setText(R.string.res_light_up_text12)
            }
            1 -> //同意每天某件事
            {
                next.setBackgroundResource(R.drawable.res_bg_bbb_r8)
                next.isClickable = msg.isSelf
                next.setText(
                    when (lightUpMessage.starus) {
                        1 -> R.string.res_invite_light_text5//待添加到月历
                        else -> R.string.res_light_up_text17 //已添加到月历
                    }
                )
            }
            2 -> {
                next.setBackgroundResource(R.drawable.res_bg_bbb_r8)
                next.isClickable = msg.isSelf
                next.setText(R.string.res_invite_light_text3)
            }
            3 -> {
                next.setBackgroundResource(R.drawable.res_bg_bbb_r8)
                next.isClickable = msg.isSelf
                next.setText(
                    when (lightUpMessage.starus) {
                        1 -> R.string.res_invite_light_text5//待添加到月历
                        else -> R.string.res_invite_light_text4 //已过期
                    }
                )
            }
        }
        // The handler is set for every status but acts only while status is 0. In other states a
        // clickable button does nothing. setOnClickListener makes the button clickable, so the
        // state chosen above is put back after it.
        val clickable = next.isClickable
        // The handler reads starus when clicked, not when bound. Because loadData writes into this
        // same object, a status that changes later is still seen.
        next.setOnClickListener { v: View? ->
            if (lightUpMessage.starus == 0) {
                //待确定
                onItemClickListener.onLightUpClike(
                    itemView,
                    position,
                    msg,
                    lightUpMessage
                )
            }
        }
        next.isClickable = clickable
    }

    /**
     * On success, only starus is copied from the stored row; every other field keeps the message's
     * value. Both paths hand the same object to callBack, and on error its status is left
     * unchanged.
     */
    private fun loadData(
        lightUpMessage: LightUpMessage,
        callBack: (LightUpMessage) -> Unit
    ) {
        DataBaseUtils.getDBWithUser().getLightUpDao().getLight(lightUpMessage.lightId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<LightUpMessage> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: LightUpMessage) {
                    lightUpMessage.starus = t.starus
                    callBack(lightUpMessage)
                }

                override fun onError(e: Throwable) {
                    callBack(lightUpMessage)
                }
            })
    }

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_light_up
    }

    override fun layoutVariableViews(msg: TUIMessageBean, position: Int) {
        // Runs before the type check, so the frame background is cleared for every message.
        msgContentFrame.background = null
        if (msg is CustomLightUpMessageBean) {
            clContent.setBackgroundResource(if (msg.isSelf) R.mipmap.custom_light_up_msg_bg else R.mipmap.custom_light_up_msg_bg1)
            // With no payload, the card background is still set, but the date and button are left
            // as they were.
            val lightUpMessage = msg.lightUpMessage ?: return
            crateTime.text = lightUpMessage.createDate
            loadData(lightUpMessage) {
                // The lookup is asynchronous, so this identity check keeps a result from landing
                // on a holder that now shows another message.
                if (boundMsg === msg) bindData(lightUpMessage, msg, position)
            }
        }
    }
}
