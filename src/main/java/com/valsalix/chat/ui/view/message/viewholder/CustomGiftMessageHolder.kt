/*
 * Shows a gift message as one image, chosen from the gift's status, whether the current user sent
 * it, and the gift's type or remarks. layoutVariableViews asks findStatus for the status stored in
 * the local database under giftGiveId. If that lookup fails, the status carried in the message is
 * used instead. The answer comes back on the main thread, and bindStatus draws the image only
 * while the holder still shows the same message. The same bind sets a click on the image, which
 * reports a gift click, and long clicks on the frame and the image, which report a message long
 * click.
 */
package com.valsalix.chat.ui.view.message.viewholder

import android.view.View
import android.widget.ImageView

import com.valsalix.bean.goods.GiftBean
import com.valsalix.chat.R
import com.valsalix.chat.bean.message.CustomGiftMessageBean
import com.valsalix.chat.bean.message.TUIMessageBean
import com.valsalix.room.DataBaseUtils
import com.valsalix.widght.listener.ILongClickListener
import com.valsalix.widght.listener.V2IClickListener

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CustomGiftMessageHolder(itemView: View) :
    MessageContentHolder(itemView) {

    /**
     * Looked up on first access, not when the holder is constructed.
     */
    val ivLogo: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_logo) }

    /**
     * Type 1 picks the ordinary pending icons, and any other type picks the premium ones. For
     * example, state 0, isSelf false and type 2 give res_gift_js_gz_icon. A state outside 0..3
     * leaves the image untouched.
     */
    fun bindStatus(state: Int, isSelf: Boolean, giftBean: GiftBean) {
        when (state) {
            0 -> ivLogo.setImageResource(
                when {
                    isSelf -> {
                        if (giftBean.type == 1) //赠送者 待确定 普通礼物
                            R.mipmap.res_gift_fs_pt_icon
                        else //赠送者 待确定 高级礼物
                            R.mipmap.res_gift_fs_gz_icon
                    }
                    else -> {
                        if (giftBean.type == 1) //接受者 待确定  普通礼物
                            R.mipmap.res_gift_js_pt_icon
                        else //接受者 待确定 高级礼物
                            R.mipmap.res_gift_js_gz_icon
                    }
                }
            )
            // Remarks are compared as exact, case-sensitive strings. If none match, no image is
            // set, so ivLogo keeps whatever it showed before.
            1 -> when (giftBean.remarks) {
                "com.romantic.gift.rose" -> //玫瑰
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_mg /*玫瑰*/ else R.mipmap.res_js_mg /*玫瑰*/
                    )
                "com.romantic.gift.ship" -> //游轮
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_yl /*游轮*/ else R.mipmap.res_js_yl /*游轮*/
                    )
                "com.romantic.giftbox" -> //礼物盒
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_mgh /*礼物盒*/ else R.mipmap.res_js_mgh /*礼物盒*/
                    )
                "com.romantic.gift.Diamondring" -> //钻戒
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_zj /*钻戒*/ else R.mipmap.res_js_zj /*钻戒*/
                    )
                "aixin" -> //爱心
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_xxx /*爱心*/ else R.mipmap.res_js_xxx /*爱心*/
                    )
                "com.romantic.gift.Privatejet" -> //私人飞机
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_fj /*私人飞机*/ else R.mipmap.res_js_fj /*私人飞机*/
                    )
                "com.romantic.gift.Rainbow" -> //彩虹
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_ch /*彩虹*/ else R.mipmap.res_js_ch /*彩虹*/
                    )
                "com.romantic.gift.Sportscar" -> //跑车
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_fs_pc /*跑车*/ else R.mipmap.res_js_pc /*跑车*/
                    )
            }
            2 -> ivLogo.setImageResource(
                if (isSelf) R.mipmap.res_gift_fs_jj_icon /*拒绝 赠送者*/ else R.mipmap.res_gift_js_jj_icon /*拒绝 接受者*/
            )
            3 -> ivLogo.setImageResource(
                if (isSelf) R.mipmap.res_gift_fs_gq_icon /*过期 赠送者*/ else R.mipmap.res_gift_js_gq_icon /*过期 接受者*/
            )
        }
    }

    /**
     * Calls back exactly once, on the main thread, so the callback may touch views. The value is
     * the stored row's status if one is found, otherwise the status carried in the message's own
     * GiftBean.
     */
    private fun findStatus(
        giftBean: GiftBean,
        call: (Int) -> Unit
    ) {
        DataBaseUtils.getDBWithUser()
            .getGiftBeanDao()
            .find(giftBean.giftGiveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GiftBean> {
                override fun onSubscribe(d: Disposable) {}

                override fun onSuccess(t: GiftBean) {
                    call(t.status)
                }

                // Every query failure lands here, not only a missing row, so any error falls back
                // to the message's status.
                override fun onError(e: Throwable) {
                    //当前没有找到 记录
                    call(giftBean.status)
                }
            })
    }

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_gift
    }

    /**
     * Returns early, binding nothing, for other message classes or a null giftBean.
     */
    override fun layoutVariableViews(msg: TUIMessageBean, position: Int) {
        if (msg !is CustomGiftMessageBean) return
        val giftBean = msg.giftBean ?: return
        // The lookup finishes later, and by then the holder may have been rebound to another
        // message. The identity check on boundMsg keeps a late result from drawing over a
        // different message.
        findStatus(giftBean) { status: Int ->
            if (boundMsg === msg) bindStatus(
                status,
                msg.isSelf, giftBean
            )
        }

        // Clears the bubble background so only the gift image shows.
        msgContentFrame.setBackgroundResource(R.color.transparent)

        msgContentFrame.isClickable = true
        ivLogo.setOnClickListener(object : V2IClickListener {
            override fun onIClick(v: View?) {
                // Reports the position captured at bind time. Does nothing if no listener is set.
                onItemClickListener?.onGiftClike(itemView, position, msg, giftBean)
            }
        })

        // Long clicks are wired only when a listener exists.
        if (onItemClickListener != null) {
            msgContentFrame.setOnLongClickListener(object : ILongClickListener {
                override fun onLongIClick(v: View?): Boolean {
                    // Returning true reports the long press as handled.
                    onItemClickListener.onMessageLongClick(v, position, msg)
                    return true
                }
            })
            ivLogo.setOnLongClickListener(object : ILongClickListener {
                override fun onLongIClick(v: View?): Boolean {
                    onItemClickListener.onMessageLongClick(v, position, msg)
                    return true
                }
            })
        }
    }
}
