package com.mitaza.runpaycampus.base.ui

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.d.a
import com.bigkoo.pickerview.f.b
import com.bigkoo.pickerview.f.c
import com.mitaza.runpaycampus.R

/**
 * @desc 选择器标题view
 */
class PickerTitleBar<T>(titleStr: String) : a {
    var timePicker: c? = null
    var optionsPicker: b<T>? = null
    private val title: String

    init {
        title = titleStr
    }


    /**
     * Both handlers read the picker fields when clicked, so the pickers may be set after binding.
     * Each handler nulls them, so a repeated click does nothing.
     */
    override fun a(viwe: View) {
        viwe.findViewById<View>(R.id.iv_cancel).setOnClickListener(View.OnClickListener {
            if (timePicker != null) {
                timePicker!!.f()
                timePicker = null
            }
            if (optionsPicker != null) {
                optionsPicker!!.f()
                optionsPicker = null
            }
        })
        val textView = viwe.findViewById<TextView>(R.id.tv_title)
        textView.text = title
        viwe.findViewById<View>(R.id.tv_finish).setOnClickListener(View.OnClickListener {
            if (timePicker != null) {
                // Finishing calls k() before f(); cancelling calls only f().
                timePicker!!.k()
                timePicker!!.f()
                timePicker = null
            }
            if (optionsPicker != null) {
                optionsPicker!!.k()
                optionsPicker!!.f()
                optionsPicker = null
            }
        })
    }
}
