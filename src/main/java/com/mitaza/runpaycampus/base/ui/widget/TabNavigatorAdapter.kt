/*
 * Builds the tab strip's parts from a list of titles: one line indicator plus one scaling title
 * view per title, styled from the constructor's sizes and color resources. Line width, line height
 * and bottom margin pass through DensityUtils before use, while textSize is assigned as given. A
 * title turns bold when selected only if bold is set, and a tap reports that title's position to
 * the listener registered through setOnItemSelectListener.
 */
package com.mitaza.runpaycampus.base.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.velrovo.utilscore.utils.DensityUtils
import com.mitaza.runpaycampus.R

class TabNavigatorAdapter(private val mContext: Context,
                          private val titles: List<String>?,
                          private val lineWidth: Float = 40f,
                          private val lineHeight: Float = 2f,
                          private val textSize: Float = 16f,
                          @ColorRes private val normalColorRes: Int = R.color.color_666666,
                          @ColorRes private val selectedColorRes: Int = R.color.colorPrimary,
                          @ColorRes private val lineStartColorRes: Int = R.color.colorPrimary,
                          @ColorRes private val lineEndColorRes: Int = R.color.colorPrimary,
                          private val bottomMargin: Float = 4f,
                          private val minScale: Float = 0.9f,
                          private val bold: Boolean = false,
                          private val textOffset : Float = -100f) : IndicatorAdapter() {

    /**
     * Null until setOnItemSelectListener runs, so taps before that are ignored; a later call
     * replaces the earlier listener.
     */
    private var listener: OnItemSelectListener? = null

    override fun getCount(): Int {
        // A null title list counts as zero tabs rather than failing.
        return titles?.size ?: 0
    }

    override fun createIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
        indicator.lineHeight = DensityUtils.dp2px(mContext, lineHeight).toFloat()
        // The corner radius is a fixed 2 scaled the same way, not taken from the constructor.
        indicator.roundRadius = DensityUtils.dp2px(mContext, 2f).toFloat()
        indicator.lineWidth = DensityUtils.dp2px(mContext, lineWidth).toFloat()
        indicator.setColors(ContextCompat.getColor(mContext, lineStartColorRes),
                ContextCompat.getColor(mContext, lineEndColorRes))
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The margin lifts the indicator off the bottom edge of its full-size frame; the default
        // of 4 is scaled by DensityUtils.dp2pxMargin first.
        params.bottomMargin = DensityUtils.dp2pxMargin(context, bottomMargin)
        indicator.layoutParams = params
        return indicator
    }

    override fun createTitleView(context: Context, position: Int): IPagerTitleView {
        val titleView = ScaleTransitionPagerTitleView(context, textOffset)
        titleView.normalColor = ContextCompat.getColor(mContext, normalColorRes)
        titleView.selectedColor = ContextCompat.getColor(mContext, selectedColorRes)
        titleView.textSize = textSize
        titleView.setMinScale(minScale)
        // titles!! relies on this method only being asked for positions below getCount, which is 0
        // when titles is null.
        titleView.text = titles!![position]
        titleView.setSelectPosListener(object : ScaleTransitionPagerTitleView.SelectPosListener {
            override fun onSelected(index: Int, totalCount: Int) {
                // With bold false, both branches leave Typeface.DEFAULT, so the typeface never
                // changes on selection.
                titleView.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                titleView.typeface = Typeface.DEFAULT
            }

        })
        titleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // position is captured when the view is built, so each title reports its own
                // index; a null listener makes the tap a no-op.
                listener?.onItemSelected(position)
            }
        })
        return titleView
    }

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        listener = onItemSelectListener
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }
}
