/*
 * Fills a pickerview custom layout with a title bar: the cancel button dismisses the attached
 * picker, and the finish button delivers its selection before dismissing it. The click handlers
 * read timePicker and optionsPicker only when clicked, so the caller can assign them after
 * building the picker with this listener.
 */
package com.mitaza.runpaycampus.base.ui

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.mitaza.runpaycampus.R

/**
 * @desc 选择器标题view
 */
class PickerTitleBar<T>(titleStr: String) : CustomListener {
    var timePicker: TimePickerView? = null
    var optionsPicker: OptionsPickerView<*>? = null
    private val title: String

    init {
        title = titleStr
    }


    override fun customLayout(view: View) {
        view.findViewById<View>(R.id.iv_cancel).setOnClickListener(View.OnClickListener {
            // Each handled picker is set to null, so further clicks do nothing until a picker is
            // assigned again; if both fields are set, both pickers are closed.
            if (timePicker != null) {
                timePicker!!.dismiss()
                timePicker = null
            }
            if (optionsPicker != null) {
                optionsPicker!!.dismiss()
                optionsPicker = null
            }
        })
        val textView = view.findViewById<TextView>(R.id.tv_title)
        textView.text = title
        view.findViewById<View>(R.id.tv_finish).setOnClickListener(View.OnClickListener {
            if (timePicker != null) {
                // Finishing calls returnData() before dismiss(); cancelling calls only dismiss().
                timePicker!!.returnData()
                timePicker!!.dismiss()
                timePicker = null
            }
            if (optionsPicker != null) {
                optionsPicker!!.returnData()
                optionsPicker!!.dismiss()
                optionsPicker = null
            }
        })
    }
}
