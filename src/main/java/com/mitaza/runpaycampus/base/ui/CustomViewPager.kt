/*
 * ViewPager whose dispatchTouchEvent, after normal dispatch, replaces the result for move events
 * with a check of whether the drag is mainly horizontal.
 */
package com.mitaza.runpaycampus.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import cn.velrovo.utilscore.logging.Logger
import kotlin.math.abs

/**
 * @desc 用于处理ViewPager和RecyclerviewH滑动冲突
 *
 */
class CustomViewPager : ViewPager {

    private var lastX: Float = 0f
    private var lastY: Float = 0f

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val handled = super.dispatchTouchEvent(ev)
        when (ev?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are measured from the down point, not the previous move: down
                // (100,100) to (130,110) gives 30 ≥ 10, true; to (105,140) gives 5 ≥ 40, false;
                // ties count as horizontal.
                val intercept: Boolean =  abs(lastX - ev.x) >= abs(lastY - ev.y)

                Logger.error("intercept $intercept")
                return intercept
            }
            MotionEvent.ACTION_UP -> {
                lastX=0f
                lastY=0f
            }
        }
        // Down, up and all other actions report what the superclass dispatch returned.
        return handled
    }
}
