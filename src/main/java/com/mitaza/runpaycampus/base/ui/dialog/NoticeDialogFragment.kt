/*
 * Shows a message dialog with an optional title, a cancel button and a confirm button, configured
 * through newInstance. The settings travel in the fragment arguments and are copied into fields in
 * onCreate. onViewCreated then applies them to the views, after the base class has set its own
 * defaults. Click listeners live only in fields, not in the arguments, and onDismiss clears them,
 * so they must be set after each creation and before each show.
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
import com.mitaza.runpaycampus.base.ui.widget.ControlButton

/**
 * @Description : 提示性公共dialog
 */
class NoticeDialogFragment : BaseDialogFragment() {
    /**
     * newInstance puts these in the arguments and onCreate reads them back, so a fragment recreated
     * by the system shows them again. Without arguments they keep these defaults.
     */
    private var content: String = ""
    private var showCancelButton: Boolean = true
    /**
     * The newInstance default for this is false, and newInstance always writes it, so the true
     * here applies only to a fragment with no arguments.
     */
    private var cancelOnTouchOutside: Boolean = true //点击外部即关闭
    private var cancelable: Boolean = true
    private var cancelText: String = ""
    private var okText: String = "" //确认按钮的字符
    private var titleText: String = "" //只是在标题不为空时才显示

    private var confirmListener: ConfirmListener? = null
    private var cancelListener: CancelListener? = null

    companion object {
        private val TAG = NoticeDialogFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * Every parameter is written to the arguments, so onCreate replaces the field defaults.
         * The title defaults to a fixed text, and an empty string hides the title view.
         */
        fun newInstance(
                content: String,
                showCancelButton: Boolean = true,
                cancelOnTouchOutside: Boolean = false,
                cancelable: Boolean = true,
                cancelText: String = "",
                okText: String = "",
                titleStr: String = "温馨提示"
        ): NoticeDialogFragment {
            val args = Bundle()
            args.putString("content", content)
            args.putBoolean("showCancelButton", showCancelButton)
            args.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside)
            args.putBoolean("cancelable", cancelable)
            args.putString("cancelText", cancelText)

            args.putString("okText", okText)
            args.putString("titleText", titleStr)
            val fragment = NoticeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, to take effect; it applies
        // CenterDialog and no platform title.
        setStyle(STYLE_NO_TITLE, R.style.CenterDialog)
        arguments?.also {
            // Bundle.getString with a default falls back to the current field value only when the
            // key is missing or holds null.
            content = it.getString("content", content)
            showCancelButton = it.getBoolean("showCancelButton", showCancelButton)
            cancelOnTouchOutside = it.getBoolean("cancelOnTouchOutside", cancelOnTouchOutside)
            cancelable = it.getBoolean("cancelable", cancelable)
            cancelText = it.getString("cancelText", cancelText)
            okText = it.getString("okText", okText)
            titleText = it.getString("titleText", titleText)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super, which set outside-touch cancelling to true, so this value wins.
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //设置布局的透明度


        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_title).visibility = if (TextUtils.isEmpty(titleText)) View.GONE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_title).text = titleText
        // Empty button texts fall back to the cancel and ok string resources.
        requireView().findViewById<ControlButton>(R.id.btn_dialog_cancel).text = if (TextUtils.isEmpty(cancelText)) getString(R.string.cancel) else cancelText
        requireView().findViewById<ControlButton>(R.id.btn_dialog_ok).text = if (TextUtils.isEmpty(okText)) getString(R.string.ok) else okText
        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_content).text = content
        requireView().findViewById<ControlButton>(R.id.btn_dialog_cancel).visibility = if (showCancelButton) View.VISIBLE else View.GONE
        requireView().findViewById<ControlButton>(R.id.btn_dialog_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When a cancel listener is set, the dialog does not dismiss itself; the listener
                // has to do it.
                if (cancelListener == null) dismissAllowingStateLoss()
                else cancelListener?.onCancel()
            }
        })
        requireView().findViewById<ControlButton>(R.id.btn_dialog_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The confirm button never dismisses by itself, and with no listener it does
                // nothing.
                confirmListener?.onConfirm()
            }
        })

        if (!cancelable) {
            // Only the back key is blocked; touching outside still follows cancelOnTouchOutside.
            disableBackKey()
        }
    }

    fun setConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    fun setCancelListener(listener: CancelListener) {
        cancelListener = listener
    }


    interface ConfirmListener {
        fun onConfirm()
    }

    interface CancelListener {
        fun onCancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notice_layout
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has notified and dropped its DismissListener.
        confirmListener = null
        cancelListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
