package com.valsalix.base.utils

import net.sourceforge.pinyin4j.PinyinHelper

object PinyinUtils {

    /** The upper-case initial of [str]'s first character (its pinyin for a Chinese one), else "#". */
    @JvmStatic
    fun getAlpha(str: String): String {
        val c = str.trim().firstOrNull() ?: return "#"
        val initial = PinyinHelper.toHanyuPinyinStringArray(c)?.firstOrNull()?.firstOrNull() ?: c
        return initial.uppercaseChar().takeIf { it in 'A'..'Z' }?.toString() ?: "#"
    }
}
