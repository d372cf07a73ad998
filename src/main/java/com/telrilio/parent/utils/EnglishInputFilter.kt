/*
 * Input filter that keeps only ASCII letters, spaces, dots and hyphens.
 */
package com.telrilio.parent.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 只允许输入英文字母、空格、点和连字符。
 */
class EnglishInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in 'a'..'z' || c in 'A'..'Z' || c == ' ' || c == '.' || c == '-') kept.append(c)
        }
        // Returning null accepts the input unchanged; otherwise only the kept characters are
        // inserted, e.g. pasting "Tom2" inserts "Tom".
        return if (kept.length == end - start) null else kept
    }
}
