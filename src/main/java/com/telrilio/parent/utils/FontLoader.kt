/*
 * Provides three Typefaces read from assets/fonts/<name>.ttf; each lazy property loads its file on
 * first access and reuses it after that.
 */
package com.telrilio.parent.utils

import android.graphics.Typeface
import com.telrilio.parent.common.MyApp

/**
 * 应用字体(assets/fonts), 首次使用时加载。
 */
object FontLoader {
    val hyzy85: Typeface by lazy { load("hyzy85") }
    val hyzy65: Typeface by lazy { load("hyzy65") }
    val hyzy55: Typeface by lazy { load("hyzy55") }

    private fun load(name: String): Typeface =
        Typeface.createFromAsset(MyApp.getInstance().assets, "fonts/$name.ttf")
}
