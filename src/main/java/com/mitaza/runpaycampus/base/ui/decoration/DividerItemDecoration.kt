/*
 * Draws a solid bar after each visible RecyclerView item and reserves room for it. With
 * orientation 1 the bar is horizontal, under each item and across the padded width; with 0 it is
 * vertical, right of each item and down the padded height. The constructor checks the orientation
 * and builds one fill Paint. getItemOffsets pushes the next item away by dividerSize pixels and
 * onDraw paints into that gap, so both test the orientation the same way.
 */
package com.mitaza.runpaycampus.base.ui.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * @Description : RecyclerView分隔线，指定方向，大小，颜色
 */

class DividerItemDecoration(context: Context, orientation: Int?, dividerSize: Int, color: Int) : RecyclerView.ItemDecoration() {
    //1：在每项下方绘制横线；0：在每项右侧绘制竖线
    private var orientation: Int? = 0
    private var dividerSize: Int = 1
    private var paint: Paint? = null

    init {
        // Any value other than 0 or 1, including null, throws IllegalArgumentException, so the
        // later code only has to test for 1.
        if (orientation != 1 && orientation != 0) {
            throw IllegalArgumentException("请传入正确的参数")
        }
        this.orientation = orientation
        this.dividerSize = dividerSize
        //换算结果未使用，分隔线大小按传入值
        TypedValue.applyDimension(dividerSize, 1f, context.resources.displayMetrics)

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // color is read as a color resource id through ContextCompat, not as an ARGB value.
        paint?.color = ContextCompat.getColor(context, color)
        paint?.style = Paint.Style.FILL
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation != 1) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    private fun drawHorizontal(canvas: Canvas, view: RecyclerView) {
        val left = view.paddingLeft
        val right = view.measuredWidth - view.paddingRight
        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            // The bar starts just under the item's bottom margin. For example, padding 16 on each
            // side, width 360, child bottom 100, margin 0 and size 2 give the rect (16, 100, 344,
            // 102).
            val top = child.bottom + layoutParams.bottomMargin
            val bottom = top + dividerSize
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint!!)
        }
    }

    private fun drawVertical(canvas: Canvas, view: RecyclerView) {
        val top = view.paddingTop
        val bottom = view.measuredHeight - view.paddingBottom
        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + layoutParams.rightMargin
            val right = left + dividerSize
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint!!)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation != 1) {
            outRect.set(0, 0, dividerSize, 0)
        } else {
            outRect.set(0, 0, 0, dividerSize)
        }
    }

}
