package com.valsalix.widght.listener

import android.text.InputFilter
import android.text.Spanned

/** Keeps emoji out of a text field: input holding one is dropped. */
class MTextWatcher : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        if ((start until end).any { source[it].isSurrogate() || source[it] in '\u2600'..'\u27bf' }) "" else null
}
