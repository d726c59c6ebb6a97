/*
 * Title bar that inflates a layout holding a centre title, two side texts and two side icons,
 * configures them from XML attributes, and then lets callers change them through setters. Each
 * child's click is forwarded to one of four listener fields that can be set or replaced at any
 * time, and a click with no listener set does nothing. The icons are ControlImageView, so icon
 * taps are throttled to one per 600 ms. The text and icon setters also make their child visible,
 * while the Show methods only switch between VISIBLE and GONE.
 */
package com.mitaza.runpaycampus.base.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.velrovo.utilscore.utils.DensityUtils
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.okview.OkTopFrameLayout

class TitleCommonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    OkTopFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned once in init from the inflated layout. The get...TvView methods hand these same
     * views out for further styling.
     */
    private val centerTextView: TextView
    private val leftTextView: TextView
    private val rightTextView: TextView

    private val leftImageView: ControlImageView
    private val rightImageView: ControlImageView

    /**
     * Read at click time rather than captured in init, so a listener set after construction still
     * receives clicks, and null makes the click a no-op.
     */
    private var rightIcListener: OnRightIconClickListener? = null
    private var leftIcListener: OnLeftIconClickListener? = null
    private var rightTvListener: OnRightTextClickListener? = null
    private var leftTvListener: OnLeftTextClickListener? = null

    init {
        // Every attribute is copied into locals before the TypedArray is recycled, and the array
        // is not touched afterwards.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.TitleCommonView)
        //获取属性
        val centerStr = typeArray.getString(R.styleable.TitleCommonView_tcvTitle)
        val leftStr = typeArray.getString(R.styleable.TitleCommonView_tcvLeftText)
        val rightStr = typeArray.getString(R.styleable.TitleCommonView_tcvRightText)
        // An id of 0 means the icon attribute was absent, which later hides that icon.
        val leftIconResource = typeArray.getResourceId(
            R.styleable.TitleCommonView_tcvLeftIcon,
            0
        )
        val rightIconResource = typeArray.getResourceId(
            R.styleable.TitleCommonView_tcvRightIcon,
            0
        )
        val centerTextColor = typeArray.getColor(
            R.styleable.TitleCommonView_tcvTitleTextColor,
            ContextCompat.getColor(context, R.color.common_action_bar_title)
        )
        val leftTextColor = typeArray.getColor(
            R.styleable.TitleCommonView_tcvLeftTextColor,
            ContextCompat.getColor(context, R.color.color_666666)
        )
        val rightTextColor = typeArray.getColor(
            R.styleable.TitleCommonView_tcvRightTextColor,
            ContextCompat.getColor(context, R.color.color_666666)
        )
        // Sizes come back in pixels, with defaults of 16 dp for the title and 14 dp for the side
        // texts. They are converted to sp below because assigning TextView.textSize takes sp.
        val centerTextSize = typeArray.getDimension(
            R.styleable.TitleCommonView_tcvTitleTextSize,
            DensityUtils.dp2px(context, 16F).toFloat()
        )
        val leftTextSize = typeArray.getDimension(
            R.styleable.TitleCommonView_tcvLeftTextSize,
            DensityUtils.dp2px(context, 14F).toFloat()
        )
        val rightTextSize = typeArray.getDimension(
            R.styleable.TitleCommonView_tcvRightTextSize,
            DensityUtils.dp2px(context, 14F).toFloat()
        )

        val centerTextSizeSp = DensityUtils.px2sp(context, centerTextSize)
        val leftTextSizeSp = DensityUtils.px2sp(context, leftTextSize)
        val rightTextSizeSp = DensityUtils.px2sp(context, rightTextSize)

        typeArray.recycle()

        //获取布局
        val view = View.inflate(context, R.layout.widget_title_view, this)
        //获取控件
        centerTextView = view.findViewById(R.id.tv_center_title)
        leftTextView = view.findViewById(R.id.tv_title_left)
        rightTextView = view.findViewById(R.id.tv_title_right)
        leftImageView = view.findViewById(R.id.iv_tool_bar_left_icon)
        rightImageView = view.findViewById(R.id.iv_tool_bar_right_icon)

        //中间的文字
        if (!TextUtils.isEmpty(centerStr)) {
            centerTextView.text = centerStr
            centerTextView.textSize = centerTextSizeSp
            centerTextView.setTextColor(centerTextColor)
        }
        //左边的文字
        if (!TextUtils.isEmpty(leftStr)) {
            leftTextView.visibility = View.VISIBLE
            leftTextView.text = leftStr
            leftTextView.textSize = leftTextSizeSp
            leftTextView.setTextColor(leftTextColor)
        } else {
            leftTextView.visibility = View.GONE
        }

        //右边的文字
        if (!TextUtils.isEmpty(rightStr)) {
            rightTextView.visibility = View.VISIBLE
            rightTextView.text = rightStr
            rightTextView.textSize = rightTextSizeSp
            rightTextView.setTextColor(rightTextColor)
        } else {
            rightTextView.visibility = View.GONE
        }

        //左边的图标
        if (leftIconResource != 0) {
            leftImageView.visibility = View.VISIBLE
            leftImageView.setImageResource(leftIconResource)
        } else {
            leftImageView.visibility = View.GONE
        }

        //右边的图标
        if (rightIconResource != 0) {
            rightImageView.visibility = View.VISIBLE
            rightImageView.setImageResource(rightIconResource)
        } else {
            rightImageView.visibility = View.GONE
        }

        // Every child gets a listener, so it is clickable even when no callback is set. Each
        // listener only forwards to the current field value.
        rightImageView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                rightIcListener?.onRightIconClick()
            }
        })

        leftImageView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                leftIcListener?.onLeftIconClick()
            }
        })

        rightTextView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                rightTvListener?.onRightTextClick()
            }
        })

        leftTextView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                leftTvListener?.onLeftTextClick()
            }
        })

    }

    /**
     * 设置右边图标
     *
     */
    fun setRightImage(resId: Int) {
        // Makes the icon visible even if it was hidden by a missing attribute or by
        // setRightImageShow(false).
        rightImageView.setImageResource(resId)
        rightImageView.visibility = View.VISIBLE
    }

    /**
     * 设置左边图标
     *
     */
    fun setLeftImage(resId: Int) {
        leftImageView.setImageResource(resId)
        leftImageView.visibility = View.VISIBLE
    }

    /**
     * 设置左边图标的显示与否
     *
     */
    fun setLeftImageShow(isShow: Boolean) {
        leftImageView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 设置右边图标的显示与否
     *
     */
    fun setRightImageShow(isShow: Boolean) {
        rightImageView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 设置左边文字
     *
     */
    fun setLeftText(msg: String?) {
        // Only the text changes. If the attribute text was empty, the size and colour stay as the
        // layout defines them, because init skipped styling.
        leftTextView.text = msg
        leftTextView.visibility = View.VISIBLE
    }

    /**
     * 设置左边文字的显示与否
     *
     */
    fun setLeftTextShow(isShow: Boolean) {
        leftTextView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 设置右边文字
     *
     */
    fun setRightText(msg: String?) {
        // Same behaviour as setLeftText, applied to the right-hand text.
        rightTextView.text = msg
        rightTextView.visibility = View.VISIBLE
    }

    /**
     * 设置右边文字的显示与否
     *
     */
    fun setRightTextShow(isShow: Boolean) {
        rightTextView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 获取左边文字的控件
     *
     */
    fun getLeftTvView(): TextView {
        return leftTextView
    }

    /**
     * 获取右边文字的控件
     */
    fun getRightTvView(): TextView {
        return rightTextView
    }

    /**
     * 获取中间控件
     */
    fun getCenterTvView(): TextView {
        return centerTextView
    }

    /**
     * 设置标题
     *
     */
    fun setTitle(msg: String?) {
        // Unlike the side setters, this does not touch visibility.
        centerTextView.text = msg
    }

    /**
     * 右边图标的点击事件
     *
     */
    fun setRightIcOnClick(listener: OnRightIconClickListener?) {
        // Takes effect from the next click, and passing null turns right-icon clicks into no-ops.
        this.rightIcListener = listener
    }

    /**
     * 左边图标的点击事件
     *
     */
    fun setLeftIcOnClick(listener: OnLeftIconClickListener?) {
        this.leftIcListener = listener
    }

    /**
     * 右边文字的点击事件
     *
     */
    fun setRightTvOnClick(listener: OnRightTextClickListener?) {
        this.rightTvListener = listener
    }

    /**
     * 左边文字的点击事件
     *
     */
    fun setLeftTvOnClick(listener: OnLeftTextClickListener?) {
        this.leftTvListener = listener
    }

    /**
     * Only the left-icon and right-text listeners are fun interfaces and so accept a Kotlin
     * lambda. This one and the left-text listener need an object expression.
     */
    interface OnRightIconClickListener {
        fun onRightIconClick()
    }

    fun interface OnLeftIconClickListener {
        fun onLeftIconClick()
    }

    fun interface OnRightTextClickListener {
        fun onRightTextClick()
    }

    interface OnLeftTextClickListener {
        fun onLeftTextClick()
    }
}
