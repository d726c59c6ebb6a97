/*
 * Throttles this button's clicks. Any listener set on it is wrapped, so a click reaches that
 * listener only if at least 600 ms have passed since the last click that got through. Clicks
 * inside that window are dropped.
 */
package com.mitaza.runpaycampus.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatButton

/**
 * 防止快速重复点击的按钮
 *
 */
class ControlButton : AppCompatButton {

    private var lastClickTime: Long = 0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.buttonStyle)

    override fun setOnClickListener(l: OnClickListener?) {
        //想办法将所有的点击事件，全部控制操作
        super.setOnClickListener(ButtonClickThrottle(l))
    }

    //自定义一个点击事件中转站 ==》对所有的点击事件进行控制
    inner class ButtonClickThrottle(private val l: OnClickListener?) : OnClickListener {
        override fun onClick(v: View?) {
            // A click 500 ms after an accepted one is dropped and does not move the timestamp. The
            // first click always passes because lastClickTime starts at 0.
            if (System.currentTimeMillis() - lastClickTime < 600) {
                return
            } else {
                lastClickTime = System.currentTimeMillis()
            }

            //各种操作，处理的得到判断，防抖动的处理方式
            l?.onClick(v)
        }
    }
}
