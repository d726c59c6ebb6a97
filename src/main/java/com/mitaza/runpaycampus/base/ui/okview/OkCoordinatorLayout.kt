/*
 * CoordinatorLayout that never uses top padding and, below Lollipop, keeps the status bar height
 * itself: fitSystemWindows records the top inset and zeroes it before the superclass sees it.
 * onMeasureChild and onLayoutChild then shrink and shift each child except toolbar, fl_container
 * and main_fragment by that height, and getInsetTop offers it to descendants.
 */
package com.mitaza.runpaycampus.base.ui.okview

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import com.mitaza.runpaycampus.R

class OkCoordinatorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), InsetOwner {

    private var insetTop: Int = 0

    /**
     * Always 0, and setPadding forces top to 0, so no top padding affects measuring or layout.
     */
    override fun getPaddingTop(): Int {
        return 0
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, 0, right, bottom)
    }

    override fun onMeasureChild(
        child: View, parentWidthMeasureSpec: Int, widthUsed: Int,
        parentHeightMeasureSpec: Int, heightUsed: Int
    ) {
        // Counting insetTop as used height gives the child less room; with insetTop 50 it can use
        // 50 pixels less height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && child.id != R.id.toolbar &&
            child.id != R.id.fl_container && child.id != R.id.main_fragment
        ) {
            super.onMeasureChild(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                parentHeightMeasureSpec,
                heightUsed + insetTop
            )
        } else {
            super.onMeasureChild(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                parentHeightMeasureSpec,
                heightUsed
            )
        }
    }

    override fun onLayoutChild(child: View, layoutDirection: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && child.id != R.id.toolbar &&
            child.id != R.id.fl_container && child.id != R.id.main_fragment
        ) {
            // Lays the child out by hand in a box that starts below the inset: insetTop 50 and
            // topMargin 10 give a top edge of 60, while the other sides use padding and margins as
            // usual.
            val lp = child.layoutParams as CoordinatorLayout.LayoutParams
            val parentLeft = paddingLeft + lp.leftMargin
            val parentTop = insetTop + lp.topMargin
            val parentRight = width - paddingRight - lp.rightMargin
            val parentBottom = height - paddingBottom - lp.bottomMargin
            val parent = Rect()
            parent.set(parentLeft, parentTop, parentRight, parentBottom)
            val out = Rect()
            // Places the measured child inside that box by its gravity, mirrored for right-to-left
            // layout direction.
            GravityCompat.apply(
                normalizeGravity(lp.gravity), child.measuredWidth,
                child.measuredHeight, parent, out, layoutDirection
            )
            child.layout(out.left, out.top, out.right, out.bottom)
        } else {
            super.onLayoutChild(child, layoutDirection)
        }
    }

    override fun getInsetTop(): Int {
        // An InsetOwner parent takes precedence, so the outermost owner's value is reported; from
        // Lollipop insetTop stays 0.
        return if (parent is InsetOwner) (parent as InsetOwner).getInsetTop() else insetTop
    }

    override fun fitSystemWindows(insets: Rect?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            insetTop = insets?.top ?: 0
            // The Rect is changed in place, so the superclass fits with a zero top and the child
            // layout above handles the status bar space.
            insets?.top = 0
        }
        return super.fitSystemWindows(insets)
    }

    /**
     * Fills a missing horizontal part with START and a missing vertical part with TOP;
     * CENTER_VERTICAL alone becomes CENTER_VERTICAL or START, and 0 becomes START or TOP.
     */
    private fun normalizeGravity(gravity: Int): Int {
        var gravity = gravity
        if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == 0) {
            gravity = gravity or Gravity.START
        }
        if (gravity and Gravity.VERTICAL_GRAVITY_MASK == 0) {
            gravity = gravity or Gravity.TOP
        }
        return gravity
    }


}
