/*
 * Scroll view that answers 0 when asked how far to scroll to bring a child rectangle on screen, so
 * focus changes never scroll it by themselves.
 */
package com.mitaza.runpaycampus.base.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * 让内容显示正常，同时能够避免自动滚动
 */
class NoScrollFocusScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {

    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int {
        return 0
    }
}
