/*
 * Draws the quoted preview of a gift message inside a reply. onDrawReplyQuote keeps the GiftBean
 * from a CustomGiftReplyQuoteBean, and setSelf later uses it to choose the icon for ivLogo. The
 * icon depends on the gift's status, type or remarks, and on whether the message is the user's
 * own. If no gift bean has been stored, setSelf only resizes the icon.
 */
package com.valsalix.chat.ui.view.message.reply

import android.content.Context
import android.widget.ImageView

import com.valsalix.bean.goods.GiftBean
import com.valsalix.chat.R
import com.valsalix.chat.bean.message.reply.CustomGiftReplyQuoteBean
import com.valsalix.chat.bean.message.reply.TUIReplyQuoteBean
import com.valsalix.code.util.DensityUtil

class CustomGiftReplyQuoteView(context: Context) : TUIReplyQuoteView(context) {
    var giftBean: GiftBean? = null
    /**
     * Looked up on first use in the layout given by getLayoutResourceId.
     */
    val ivLogo: ImageView by lazy { findViewById<ImageView>(R.id.iv_logo) }

    override fun getLayoutResourceId() = R.layout.message_adapter_content_gift

    override fun onDrawReplyQuote(quoteBean: TUIReplyQuoteBean?) {
        // Any other bean type leaves giftBean as it was, so an earlier gift stays in place.
        if (quoteBean is CustomGiftReplyQuoteBean) {
            giftBean = quoteBean.giftBean
        }
    }

    override fun setSelf(isSelf: Boolean) {
        // The 75 dp square is applied on every call, even when giftBean is null.
        ivLogo.layoutParams.width = DensityUtil.dp2px(75f)
        ivLogo.layoutParams.height = DensityUtil.dp2px(75f)
        //不同状态展示不一样的样式
        giftBean?.let {
            // In each branch isSelf chooses the fs resource and otherwise the js one.
            when (it.status) {
                0 -> {
                    ivLogo.setImageResource(
                        if (isSelf) {
                            // type 1 picks the pt icon; any other type picks gz.
                            if (it.type == 1) R.mipmap.res_gift_fs_pt_icon else R.mipmap.res_gift_fs_gz_icon
                        } else {
                            if (it.type == 1) R.mipmap.res_gift_js_pt_icon else R.mipmap.res_gift_js_gz_icon
                        }
                    )
                }
                1 -> {
                    // A remarks value not listed here leaves the image unchanged.
                    when (it.remarks) {
                        "com.romantic.gift.rose" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_mg else R.mipmap.res_js_mg)
                        "com.romantic.gift.ship" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_yl else R.mipmap.res_js_yl)
                        "com.romantic.giftbox" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_mgh else R.mipmap.res_js_mgh)
                        "com.romantic.gift.Diamondring" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_zj else R.mipmap.res_js_zj)
                        "aixin" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_xxx else R.mipmap.res_js_xxx)
                        "com.romantic.gift.Privatejet" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_fj else R.mipmap.res_js_fj)
                        "com.romantic.gift.Rainbow" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_ch else R.mipmap.res_js_ch)
                        "com.romantic.gift.Sportscar" -> ivLogo.setImageResource(if (isSelf) R.mipmap.res_fs_pc else R.mipmap.res_js_pc)
                    }
                }
                2 -> {
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_gift_fs_jj_icon
                        else R.mipmap.res_gift_js_jj_icon
                    )
                }
                else -> {
                    // Covers every status other than 0, 1 and 2.
                    ivLogo.setImageResource(
                        if (isSelf) R.mipmap.res_gift_fs_gq_icon
                        else R.mipmap.res_gift_js_gq_icon
                    )
                }
            }

        }
    }


}
