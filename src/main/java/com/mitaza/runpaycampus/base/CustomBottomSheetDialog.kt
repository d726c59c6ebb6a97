/*
 * Swaps the standard sheet's behavior for a CustomBottomSheetBehavior when the dialog starts, and
 * cancels the dialog once the sheet is hidden.
 */
package com.mitaza.runpaycampus.base

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mitaza.runpaycampus.R

/**
 * BottomSheetDialog whose sheet (R.id.design_bottom_sheet) is driven by a CustomBottomSheetBehavior,
 * installed when the dialog starts. Hiding the sheet cancels the dialog.
 */
open class CustomBottomSheetDialog(context: Context, @StyleRes theme: Int = 0) : BottomSheetDialog(context, theme) {

    override fun onStart() {
        super.onStart()
        // Without the sheet view or CoordinatorLayout params there is nothing to replace, so the
        // dialog keeps its default behavior.
        val params = findViewById<FrameLayout>(R.id.design_bottom_sheet)?.layoutParams as? CoordinatorLayout.LayoutParams ?: return
        // onStart runs on every show, so this check keeps the first custom behavior and its
        // callback instead of adding another.
        if (params.behavior is CustomBottomSheetBehavior<*>) return
        // This is a fresh instance, so settings made on the previous behavior are not carried
        // over.
        params.behavior = CustomBottomSheetBehavior<FrameLayout>().apply {
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }
}
