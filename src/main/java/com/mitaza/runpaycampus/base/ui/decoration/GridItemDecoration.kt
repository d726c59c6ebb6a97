/*
 * Spaces grid items so the first row gets verticalSpacing above it and every row gets it below.
 * horizontalSpacing is split so that each column gives up the same width.
 */
package com.mitaza.runpaycampus.base.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * @Description : GridLayoutManager分割线
 */
class GridItemDecoration(private val spanCount: Int = 1, private val verticalSpacing: Int = 0, private val horizontalSpacing: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildLayoutPosition(view)

        if (itemPosition < spanCount) {
            outRect.top = verticalSpacing
        } else {
            outRect.top = 0
        }
        outRect.bottom = verticalSpacing

        val column = itemPosition % spanCount
        // For spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0, so every gap sums to 30. spanCount must be at least 1.
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
    }
}
