/*
 * FrameLayout that turns the status bar inset into its own top padding. From Lollipop the insets
 * listener sets it; below Lollipop, with fitsSystemWindows set and an InsetOwner parent,
 * setPadding swaps in the parent's getInsetTop. It is not an InsetOwner itself.
 */
package com.mitaza.runpaycampus.base.ui.okview

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

open class OkTopFrameLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Replaces the top padding with the system window top inset, 0 when insets are null, and
        // passes the insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _: View?, insets: WindowInsetsCompat? ->
            setPadding(
                paddingLeft, insets?.systemWindowInsetTop ?: 0,
                paddingRight, paddingBottom
            )
            insets
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reapplying the current padding makes the setPadding override re-read the parent's inset
        // before measuring; a parent reporting 50 gives paddingTop 50.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && ViewCompat.getFitsSystemWindows(this) && parent is InsetOwner) {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (parent is InsetOwner && ViewCompat.getFitsSystemWindows(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            super.setPadding(left, (parent as InsetOwner).getInsetTop(), right, bottom)
        } else {
            super.setPadding(left, top, right, bottom)
        }
    }

}
