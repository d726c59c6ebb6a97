package com.mitaza.runpaycampus.base.ui.widget

import android.graphics.Rect
import androidx.core.widget.NestedScrollView

/**
 * 让内容显示正常，同时能够避免自动滚动
 */
class NoScrollFocusScrollView protected constructor() : NestedScrollView(null) {

    /**
     * Returning 0 keeps focus changes from scrolling a child into view.
     */
    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int {
        return 0
    }
}
