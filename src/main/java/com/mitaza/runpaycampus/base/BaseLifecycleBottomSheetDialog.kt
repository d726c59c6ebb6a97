/*
 * Turns a custom bottom-sheet dialog into a LifecycleOwner: its registry moves to CREATED in
 * onCreate, STARTED in onStart and DESTROYED when the dialog leaves the window, so observers bound
 * to it stop with it. Each setContentView overload adds a one-shot global layout listener on the
 * design_bottom_sheet frame. After the first layout pass, that listener makes the
 * CustomBottomSheetBehavior non-hideable and sets its peek height to the sheet's measured height,
 * so the sheet opens at full content height. onCreate also makes the dialog cancelable and draws
 * it under a transparent status bar.
 */
package com.mitaza.runpaycampus.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.mitaza.runpaycampus.R

open class BaseLifecycleBottomSheetDialog(context: Context, theme: Int = 0) : CustomBottomSheetDialog(context, theme), LifecycleOwner {
    // 返回键事件是否处理
    open var shouldBackPressed: () -> Boolean = { true }
    /**
     * Null until onCreate runs, and getLifecycle asserts it with !!, so asking for the lifecycle
     * before onCreate throws.
     */
    private var lifecycleRegistry: LifecycleRegistry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置弹窗可以取消
        setCancelable(true)
        // 设置非内容区域点击可以关闭弹窗
        setCanceledOnTouchOutside(true)
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry?.markState(Lifecycle.State.CREATED)

        // Called with the default arguments, so the status bar is transparent and has dark icons.
        transparentStatusBar()
    }


    override fun onStart() {
        super.onStart()
        lifecycleRegistry?.markState(Lifecycle.State.STARTED)
    }


    /**
     * Marking DESTROYED here makes the registry drop its observers, so anything observing this
     * dialog stops once it is dismissed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry?.markState(Lifecycle.State.DESTROYED)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry!!

    override fun onBackPressed() {
        // When the predicate returns false, the back key is swallowed and the dialog stays open.
        if (shouldBackPressed()) {
            super.onBackPressed()
        }
    }


    private fun setupBottomSheetLayoutListener() {
        // Null when the sheet container is absent, in which case no listener is added and the peek
        // height keeps the behavior's own value.
        val layout: FrameLayout? = findViewById(R.id.design_bottom_sheet)
        layout?.viewTreeObserver?.addOnGlobalLayoutListener(BottomSheetLayoutListener(layout))
    }

    @SuppressLint("ResourceType")
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupBottomSheetLayoutListener()
    }

    override fun setContentView(view: View) {
        // The view's width and height are copied into plain ViewGroup.LayoutParams, so margins or
        // other fields of a LayoutParams subclass are not passed on.
        if (view.layoutParams != null) {
            super.setContentView(
                view,
                ViewGroup.LayoutParams(view.layoutParams.width, view.layoutParams.height)
            )
        } else {
            super.setContentView(view)
        }

        setupBottomSheetLayoutListener()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        setupBottomSheetLayoutListener()
    }


    /**
     * Waits for the first layout pass, when the sheet's real height is known, before configuring
     * its behavior.
     */
    private class BottomSheetLayoutListener(private val bottomSheet: FrameLayout) :
        ViewTreeObserver.OnGlobalLayoutListener {
        //在Dialog显示时设置BottomSheetBehavior的peekHeight来直接设置弹窗显示的高度
        override fun onGlobalLayout() {
            CustomBottomSheetBehavior.from(bottomSheet).layoutCompleted = true
            CustomBottomSheetBehavior.from(bottomSheet).setHideable(false)
            // The peek height equals the laid-out height, so a sheet measured at 600 px peeks at
            // 600 px, which shows it fully expanded.
            CustomBottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.height)
            // Removed after one pass so later relayouts do not reset the peek height or
            // hideability.
            bottomSheet.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * 透明状态栏
     * @param lightStatusBar 状态栏颜色是否为浅色
     * @param statusBarColored 状态栏是否有颜色
     */
    private fun transparentStatusBar(lightStatusBar: Boolean = false, statusBarColored: Boolean = false) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the color is set directly: colorPrimaryDark when statusBarColored is
            // true, otherwise fully transparent.
            window?.statusBarColor = if (statusBarColored) context.resources.getColor(R.color.colorPrimaryDark) else Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status-bar color setter, so a colored bar clears the translucent flag
            // and a transparent one sets it.
            if (statusBarColored) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } else {
                window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // Assigning the flags replaces any earlier visibility flags and lets content lay out under
        // the status bar.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR keeps the layout flags set above; light status-bar icons exist only from
            // Marshmallow.
            window!!.decorView.systemUiVisibility = window!!.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
