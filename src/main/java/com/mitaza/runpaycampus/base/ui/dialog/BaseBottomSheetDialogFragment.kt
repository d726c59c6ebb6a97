/*
 * Base for bottom sheets that, after the normal dismiss handling, also dismisses the fragment's
 * dialog itself.
 */
package com.mitaza.runpaycampus.base.ui.dialog

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * @Description : BottomSheetDialogFragment基类
 */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.dialog?.dismiss()
    }
}
