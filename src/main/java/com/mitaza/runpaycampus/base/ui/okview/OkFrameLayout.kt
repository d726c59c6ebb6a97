/*
 * FrameLayout that joins the InsetOwner chain and forwards window insets to its children without
 * applying them.
 */
package com.mitaza.runpaycampus.base.ui.okview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class OkFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), InsetOwner {

    override fun getInsetTop(): Int {
        // Returns 0 unless an InsetOwner parent supplies a value.
        return if (parent is InsetOwner) (parent as InsetOwner).getInsetTop() else 0
    }

    init {
        // An unchanged return keeps the default fitsSystemWindows padding off this view while the
        // children still get the insets.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _: View?, insets: WindowInsetsCompat ->
            insets
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Asks for a fresh inset dispatch after each measure pass.
        ViewCompat.requestApplyInsets(this)
    }


}
