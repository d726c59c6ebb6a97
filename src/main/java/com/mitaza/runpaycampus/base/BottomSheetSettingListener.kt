/*
 * Item-touch listener for a RecyclerView inside a custom bottom sheet. On each touch the
 * RecyclerView receives, it passes that RecyclerView to the sheet's CustomBottomSheetBehavior as
 * the scrolling child. It never intercepts the touch, so the list handles the touch as usual.
 */
package com.mitaza.runpaycampus.base

import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import cn.velrovo.utilscore.logging.Logger
import com.mitaza.runpaycampus.R

class BottomSheetSettingListener(private val bottomSheetDialog: CustomBottomSheetDialog) : RecyclerView.OnItemTouchListener {
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        this.setScrollable(rv, "inner")
        // Returning false leaves every touch with the list, so onTouchEvent is never called.
        return false
    }

    /**
     * Does nothing when the list is null, the sheet container is missing, or its behavior is not a
     * CustomBottomSheetBehavior; it logs name on every other call.
     */
    fun setScrollable(scrollingChild: RecyclerView?, name: String) {
        if (scrollingChild == null) return
        val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
        Logger.error("setScrollable-$name")
        val behavior = (bottomSheet?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
        if (behavior != null && behavior is CustomBottomSheetBehavior<*>) {
            behavior.setScrollingChild(scrollingChild)
        }
    }
}
