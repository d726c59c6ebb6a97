package com.mitaza.runpaycampus.base

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.lang.ref.WeakReference

/**
 * BottomSheetBehavior whose nested scrolling child can be chosen (e.g. the RecyclerView being
 * touched). Once layoutCompleted is set, later layouts keep the chosen child instead of the
 * first scrolling view found.
 */
open class CustomBottomSheetBehavior<V : View> : BottomSheetBehavior<V>() {
    var layoutCompleted = false
    private var scrollingChild: WeakReference<View>? = null

    fun setScrollingChild(child: RecyclerView) {
        scrollingChild = WeakReference(child)
        NESTED_CHILD_FIELD?.set(this, WeakReference<View>(child))
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        val handled = super.onLayoutChild(parent, child, layoutDirection)
        val chosen = scrollingChild?.get()
        if (layoutCompleted && chosen != null) NESTED_CHILD_FIELD?.set(this, WeakReference(chosen))
        return handled
    }

    companion object {
        // BottomSheetBehavior keeps its nested scrolling child in a package-private field.
        private val NESTED_CHILD_FIELD = try {
            BottomSheetBehavior::class.java.getDeclaredField("nestedScrollingChildRef").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <V : View> from(view: V): CustomBottomSheetBehavior<V> {
            val behavior = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
            require(behavior is CustomBottomSheetBehavior<*>) { "The view is not associated with CustomBottomSheetBehavior" }
            return behavior as CustomBottomSheetBehavior<V>
        }
    }
}
