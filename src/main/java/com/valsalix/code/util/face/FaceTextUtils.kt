package com.valsalix.code.util.face

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView

/** Shows face codes such as "[smile]" as the mipmap face_smile, sized to the text. */
object FaceTextUtils {
    private val code = Regex("\\[(\\w+)]")

    @JvmStatic
    fun setFaceText(tv: TextView, text: String?, typing: Boolean) {
        val res = tv.resources
        val span = SpannableString(text ?: "")
        code.findAll(span).forEach {
            val id = res.getIdentifier("face_" + it.groupValues[1], "mipmap", tv.context.packageName)
            if (id != 0) {
                val face = res.getDrawable(id, null).apply { setBounds(0, 0, tv.lineHeight, tv.lineHeight) }
                span.setSpan(ImageSpan(face), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        tv.text = span
    }
}
