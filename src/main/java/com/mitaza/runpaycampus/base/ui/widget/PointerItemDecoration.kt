/*
 * Draws a row of short, rounded line segments near the bottom of a horizontally paging
 * RecyclerView, one per item, with a highlighted segment that slides toward the next one as the
 * user swipes. onDrawOver centres the row, paints every segment translucent, then derives the
 * swipe fraction from the first visible item's left edge and paints the active segment over them.
 * getItemOffsets adds bottomOffset below every item. The layout manager must be a
 * LinearLayoutManager, since onDrawOver casts to it.
 */
package com.mitaza.runpaycampus.base.ui.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 为RecyclerView添加一个指示器
 */
class PointerItemDecoration : RecyclerView.ItemDecoration() {

    private val activeColor = Color.parseColor("#FFFFFF")
    private val inactiveColor = Color.parseColor("#80FFFFFF")
    // dp转像素
    private val density: Float
    // 底部偏移量
    private val bottomOffset: Int
    // 进度条高度
    private val strokeWidth: Float
    // 小圆点宽度
    private var dotWidth: Float
    // 小圆点间距
    private val dotSpacing: Float
    // 绘笔
    private val paint: Paint
    // 动画
    private val interpolator = AccelerateDecelerateInterpolator()

    /**
     * All sizes are pixels from the system display density. At density 3, bottomOffset is 9, the
     * stroke 12, the dot 3 and the spacing 24. With a round cap each line extends half the stroke
     * past both ends, so a 1 dp line shows as a 5 dp pill.
     */
    init {
        density = Resources.getSystem().displayMetrics.density
        bottomOffset = (3 * density).toInt()
        strokeWidth = 4 * density
        dotWidth = 1 * density
        dotSpacing = 8 * density

        paint = Paint()
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
    }


    /**
     * 在所有item之上绘制指示器
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val adapter = parent.adapter
        val count = adapter?.itemCount ?: 0

        //说明只有一个item，不用绘制
        if (count == 1) return

        //中心点x坐标,减去中间的间距宽度
        val totalLength: Float = dotWidth * count + dotSpacing * Math.max(0, count - 1)
        // Example: 5 items at density 3 give a total length of 5*3 + 4*24 = 111 px, so on a 1080
        // px wide list the row starts at 484.5 px.
        val startX: Float = (parent.width.toFloat() - totalLength) / 2f
        val y: Float = parent.height.toFloat() - bottomOffset
        //绘制所有非选中状态的底
        drawInactiveDots(c, startX, y, count)
        //看看坐标点
        val layoutManager: LinearLayoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition: Int = layoutManager.findFirstVisibleItemPosition()
        if (activePosition==RecyclerView.NO_POSITION){
            //没有发现活动的item，直接跳出
            return
        }

        //偏移量
        val activeChild=layoutManager.findViewByPosition(activePosition)!!
        val left=activeChild.left
        val width=activeChild.width
        // This is the fraction of the first visible item that has scrolled off to the left. A left
        // of -540 on a 1080 px item gives 0.5, and 0 means at rest. The accelerate-decelerate
        // interpolator then eases this fraction before drawing.
        val activeOffset=left*-1/width.toFloat()
        drawActiveDot(c,startX,y,activePosition,interpolator.getInterpolation(activeOffset),count)

    }

    /**
     * 绘制非活动点
     */
    private fun drawInactiveDots(c: Canvas?, startX: Float, y: Float, count: Int) {
        //绘制非活动状态向量，也就是半透明的指示器
        paint.color = inactiveColor
        //宽度，两点间间距
        val itemWidth=dotWidth+dotSpacing
        var curX = startX
        var i = 0
        while (i < count) {
            c?.drawLine(curX, y, curX + dotWidth, y, paint)
            curX += itemWidth
            i++
        }
    }

    /**
     * 绘制活动点
     */
    private fun drawActiveDot(
        c: Canvas?,
        startX: Float,
        y: Float,
        position: Int,
        offset: Float,
        count: Int
    ) {
        //绘制向量
        paint.color = activeColor
        //item宽度
        val itemWidth=dotWidth+dotSpacing
        // At rest the whole active segment is drawn at its slot. During a swipe it is split in
        // two: the current segment is drawn from offset*dotWidth to its end, and the next segment
        // from its start to offset*dotWidth. The highlight thus shrinks on one slot as it grows on
        // the next.
        if (offset == 0f){
            //处于静止状态
            val x=startX + itemWidth*position
            c?.drawLine(x,y,x+dotWidth,y,paint)
        } else{
            var x=startX+position*itemWidth
            //绘制向量的上半部分
            val offsetWidth=offset*dotWidth
            c?.drawLine(x+offsetWidth,y,x+dotWidth,y,paint)
            // The last slot has no next segment, so only the shrinking part is drawn.
            if(position<count-1){
                //不是指示器最后一个的時候，绘制下半部分
                x+=itemWidth
                c?.drawLine(x,y,x+offsetWidth,y,paint)
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        //向图片底部偏移
        outRect.bottom=bottomOffset
    }
}
