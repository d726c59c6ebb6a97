/*
 * Shows a one-button tip dialog whose text, title and behaviour come from the fragment arguments
 * written by create. onCreate copies the arguments into private fields, onViewCreated pushes those
 * fields into the layout views and wires the OK button, and onDismiss notifies and drops the
 * listeners. The OK listener is a plain field, not an argument, so it must be set with
 * setOkListener on each new instance, including one the system recreates.
 */
package com.mitaza.runpaycampus.base.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.widget.ControlTextView

/**
 * Centered tip dialog with a title, content text and a single OK button. Build it through create,
 * which puts the settings in the arguments, so a dialog the system recreates shows them again.
 */
class TipsDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG: String = NoticeDialogFragment::class.java.simpleName

        /**
         * @param content 内容
         * @param canceledOnTouchOutside 点击背景关闭
         */
        fun create(
            content: String,
            canceledOnTouchOutside: Boolean = false,
            dismissOnOk: Boolean = true,
            okText: String = "",
            title: String = "温馨提示"
        ): TipsDialogFragment {
            // Every setting is stored, defaults included, so onCreate finds each key whenever the
            // dialog comes from create.
            val args = Bundle()
            args.putString("content", content)
            args.putBoolean("canceledOnTouchOutside", canceledOnTouchOutside)
            args.putBoolean("dismissOnOk", dismissOnOk)
            args.putString("okText", okText)
            args.putString("title", title)
            return TipsDialogFragment().also {
                it.arguments = args
            }
        }
    }

    interface OkListener {
        fun onOk()
    }

    interface DismissListener {
        fun onDismiss()
    }

    private var okListener: OkListener? = null
    private var dismissListener2: DismissListener? = null
    override fun getLayoutId(): Int = R.layout.dialog_tip_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CenterDialog)
        // Each read falls back to the field's current value, so a fragment built without create
        // keeps the field defaults below; canceledOnTouchOutside then stays true, while create
        // defaults it to false.
        arguments?.also {
            content = it.getString("content", content)
            canceledOnTouchOutside = it.getBoolean("canceledOnTouchOutside", canceledOnTouchOutside)
            dismissOnOk = it.getBoolean("dismissOnOk", dismissOnOk)
            okText = it.getString("okText", okText)
            title = it.getString("title", title)
        }
    }

    private var content: String = ""
    private var canceledOnTouchOutside = true
    private var dismissOnOk = true
    private var okText: String = ""
    private var title: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        // A transparent window background leaves only the layout's own background drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_title).run {
            // An empty title hides the title row with GONE, so it takes no space.
            visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_title).run {
            text = title
        }

        requireView().findViewById<ControlTextView>(R.id.btn_dialog_ok).run {
            // An empty okText falls back to the ok string resource.
            text = if (TextUtils.isEmpty(okText)) getString(R.string.ok) else okText
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_content).run {
            text = content
        }
        // The click notifies okListener, then closes the dialog when dismissOnOk is set.
        requireView().findViewById<ControlTextView>(R.id.btn_dialog_ok).setOnClickListener {
            okListener?.onOk()
            if (dismissOnOk) dismissAllowingStateLoss()
        }

        // When OK does not dismiss, the base class's disableBackKey is called as well.
        if (!dismissOnOk) {
            disableBackKey()
        }

    }

    fun setOkListener(listener: OkListener) {
        okListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Listeners are cleared on dismissal, so a reused instance needs setOkListener again
        // before it is shown.
        okListener = null
        dismissListener2?.onDismiss()
        dismissListener2 = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
