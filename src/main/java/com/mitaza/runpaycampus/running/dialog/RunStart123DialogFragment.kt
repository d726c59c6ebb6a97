/*
 * Full-screen countdown dialog that cycles three images one second apart and then closes itself.
 * onViewCreated starts the Rx timer, and the tv_star_run button can cut it short. disposeTimer
 * stops the timer and is called both by the button and by onDestroy. applyFullScreen runs in
 * onStart, when the dialog window is available.
 */
package com.mitaza.runpaycampus.running.dialog

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.dialog.BaseDialogFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlTextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RunStart123DialogFragment : BaseDialogFragment() {

    /**
     * Subscription to the countdown. It is null when no countdown runs, so disposeTimer can be
     * called more than once.
     */
    private var timerDisposable: Disposable? = null

    companion object {

        private val TAG: String = RunStart123DialogFragment::class.java.simpleName

        fun newInstance(): RunStart123DialogFragment {
            return RunStart123DialogFragment()
        }

        fun getTagName(): String {
            return TAG
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing 0 as the theme keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()

        applyFullScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps are ignored. The dialog ends only through the button, the
        // countdown completing or an error.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        startCountdown()

        // Disposing before dismissing stops later ticks from touching the views or calling dismiss
        // again.
        findCachedViewById<ControlTextView>(R.id.tv_star_run).setOnClickListener {
            disposeTimer()
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_run_start
    }

    private fun startCountdown() {
        // 每秒切换一次倒计时图片，结束后关闭对话框
        timerDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(4L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action { dismissAllowingStateLoss() })
                .subscribe(Consumer<Long> { value ->
                    when (value) {
                        0L -> findCachedViewById<AppCompatImageView>(R.id.iv_run_down).setImageResource(R.mipmap.ic_run_down_3)
                        1L -> findCachedViewById<AppCompatImageView>(R.id.iv_run_down).setImageResource(R.mipmap.ic_run_down_2)
                        2L -> findCachedViewById<AppCompatImageView>(R.id.iv_run_down).setImageResource(R.mipmap.ic_run_down_1)
                    }
                }, Consumer<Throwable> { error ->
                    dismissAllowingStateLoss()
                    // An error also closes the dialog, so the countdown never stays on screen
                    // without ticking.
                    error.printStackTrace()
                })
    }

    private fun applyFullScreen() {
        // Returns early when there is no dialog or window, leaving the layout untouched.
        val window = dialog?.window ?: return
        // 设置全屏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 设置没有padding
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(Color.WHITE)
        // 设置宽高
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 全面屏适配
            window.attributes.layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Assigning the attributes back applies the cutout mode. The system UI flags let
            // content lay out full screen and hide the navigation bar.
            window.attributes = window.attributes
            // 隐藏屏幕操作按钮
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
        // Writing the params back applies the match-parent width and height.
        window.attributes = layoutParams
    }

    private fun disposeTimer() {
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            timerDisposable?.dispose()
        }

        // Clearing the reference lets a second call skip the dispose.
        timerDisposable = null
    }

    override fun onDestroy() {
        disposeTimer()
        super.onDestroy()
    }
}
