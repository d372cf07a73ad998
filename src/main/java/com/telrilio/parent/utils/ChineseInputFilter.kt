/*
 * Input filter that keeps only Han characters and the middle dot.
 */
package com.telrilio.parent.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 只允许输入汉字(含 · )。
 */
class ChineseInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (Character.UnicodeScript.of(c.code) == Character.UnicodeScript.HAN || c == '·') kept.append(c)
        }
        // Returning null accepts the input unchanged; otherwise only the kept characters are
        // inserted, e.g. "a中b" becomes "中".
        return if (kept.length == end - start) null else kept
    }
}
