/*
 * ImageView that joins the InsetOwner chain and asks for insets to be reapplied after each measure
 * pass.
 */
package com.mitaza.runpaycampus.base.ui.okview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

class OkImageView @SuppressLint("AppCompatCustomView")
constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs), InsetOwner {

    override fun getInsetTop(): Int {
        // Passes the query to an InsetOwner parent, falling back to 0.
        return if (parent is InsetOwner) (parent as InsetOwner).getInsetTop() else 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ViewCompat.requestApplyInsets(this)
    }
}
