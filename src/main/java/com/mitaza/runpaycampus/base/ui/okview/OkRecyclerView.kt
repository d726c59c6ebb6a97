/*
 * RecyclerView that joins the InsetOwner chain and requests an inset pass after each measure.
 */
package com.mitaza.runpaycampus.base.ui.okview

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class OkRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs), InsetOwner {

    override fun getInsetTop(): Int {
        // Reports the InsetOwner parent's value, or 0 when the parent is not an owner.
        return if (parent is InsetOwner) (parent as InsetOwner).getInsetTop() else 0
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ViewCompat.requestApplyInsets(this)
    }

}
