/*
 * ConstraintLayout that joins the InsetOwner chain and passes window insets on to its children
 * instead of applying them itself.
 */
package com.mitaza.runpaycampus.base.ui.okview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class OkConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), InsetOwner {

    override fun getInsetTop(): Int {
        // Defers to an InsetOwner parent, so the value comes from further up the chain; otherwise
        // 0.
        return if (parent is InsetOwner) (parent as InsetOwner).getInsetTop() else 0
    }

    init {
        // Returning the insets untouched replaces the default fitsSystemWindows handling and lets
        // the children receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _: View?, insets: WindowInsetsCompat -> insets }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ViewCompat.requestApplyInsets(this)
    }

}
