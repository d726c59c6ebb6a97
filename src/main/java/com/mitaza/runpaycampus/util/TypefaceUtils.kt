/*
 * Loads the DINCond-Black font from the app's assets as a Typeface, creating a new object on every
 * call.
 */
package com.mitaza.runpaycampus.util

import android.content.Context
import android.graphics.Typeface

/**
 * 字体工具类
 */
object TypefaceUtils {

    /**
     * 获得 DINCond-Black 字体的 Typeface 对象
     */
    fun getTypeface(context: Context?): Typeface? {
        return Typeface.createFromAsset(context?.assets, "fonts/DINCond-Black.otf")
    }
}
