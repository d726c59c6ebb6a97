/*
 * Base for the app's dialogs: subclasses give a layout id, which onCreateView inflates. They get a
 * transparent window, outside-touch cancelling and a width that is set on every onStart. show adds
 * the fragment through a transaction that tolerates saved state and ignores repeat calls.
 * onDismiss notifies one DismissListener and then drops it.
 */
package com.mitaza.runpaycampus.base.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.velrovo.utilscore.utils.DensityUtils

/**
 * @Description : 所有弹框的基类
 */
abstract class BaseDialogFragment : DialogFragment() {
    private var dismissListener: DismissListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            //去掉dialog标题下的分隔线
            val dividerId = resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = dialog?.findViewById<View>(dividerId)
            divider?.setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Subclasses that call super first can override this and the background afterwards.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //设置布局的透明度
    }

    override fun onStart() {
        super.onStart()
        updateDialogSize()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }


    /**
     * 更新Dialog的对话框大小，默认宽为屏幕宽度减去75dp
     */
    open fun updateDialogSize() {
        // Width is the screen width minus 75dp in pixels, for example 1080 minus 225 at density 3,
        // which gives 855; height wraps the content. This runs in onStart because the window
        // exists by then.
        dialog?.apply {
            window?.apply {
                setLayout((DensityUtils.getScreenWidth(this@BaseDialogFragment.context) - DensityUtils.dp2px(this@BaseDialogFragment.context, 75f)).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Calling show on a fragment that is added, or shown and not dismissed since (its add may
        // still be pending), does nothing, so repeated calls never add it twice.
        if (isAdded || DialogFragment::class.java.getDeclaredField("mShownByMe").apply { isAccessible = true }.getBoolean(this)) {
            return
        }
        // Sets the two private DialogFragment flags that the library's own show sets, so its later
        // dismiss treats this fragment as shown and not yet dismissed.
        val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
        dismissedField.isAccessible = true
        dismissedField.set(this, false)
        val shownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")
        shownByMeField.isAccessible = true
        shownByMeField.set(this, true)

        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss lets a show after the host has saved its state go ahead instead
        // of throwing.
        ft.commitAllowingStateLoss()
    }

    protected fun disableBackKey() {
        dialog?.setOnKeyListener(BackKeyListener())
    }

    private class BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            // Consuming only the back key, on both down and up events, keeps it from cancelling
            // the dialog; other keys pass through.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    interface DismissListener {
        fun onDismiss()
    }

    abstract fun getLayoutId(): Int

    protected fun <T : View> findCachedViewById(id: Int): T = requireView().findViewById(id)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener fires at most once and must be set again for the next show.
        dismissListener?.onDismiss()
        dismissListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
