/*
 * Base activity that sets the layout from getLayoutId, registers itself with AppManager on create
 * and removes itself on destroy. It tracks whether it is paused. Subclasses also get a ViewModel
 * lookup through the shared ViewModelFactory, a transparent status bar setup and toast helpers.
 * Subscriptions that subclasses add to disposables are cleared in onDestroy.
 */
package com.mitaza.runpaycampus.base.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import cn.velrovo.utilscore.app.AppManager
import com.dalvomex.business.ViewModelFactory
import com.hjq.toast.ToastUtils
import com.mitaza.runpaycampus.R
import com.tbruyelle.rxpermissions2.RxPermissions

@SuppressLint("CheckResult")
@Suppress("DEPRECATION")
open class BaseActivity : AppCompatActivity(), View.OnClickListener {
    protected val disposables = io.reactivex.disposables.CompositeDisposable()
    protected var rxPermissions: RxPermissions? = null
    /**
     * True from onPause until the next onResume.
     */
    private var paused: Boolean = false

    open fun getLayoutId(): Int = R.layout.activity_root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses override getLayoutId to choose their layout. The default is activity_root.
        setContentView(getLayoutId())
        AppManager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        AppManager.getInstance().removeActivity(this)
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    // 获取与当前Activity生命周期绑定的ViewModel
    fun <T : ViewModel> getViewModel(clazz: Class<T>): T {
        // The provider keeps one instance per class for this activity, so repeated calls with the
        // same class return the same ViewModel while the activity lives.
        return ViewModelProviders.of(this, ViewModelFactory.getInstance(application))
            .get(clazz)
    }

    /**
     * 设置透明状态栏
     * @param lightStatusBar 为true时在Android 6.0及以上将状态栏字体设为深色
     */
    fun setTransparentStatusBar(lightStatusBar: Boolean) {
        // On Lollipop and later the status bar is drawn in a transparent color; on KitKat only the
        // translucent flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4也有相应的处理
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // This replaces any earlier system UI flags. The layout flags let content draw under the
        // status bar, so layouts must leave room for it themselves.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // 状态栏字体设为深色
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    // show message on screen via resource id
    @Suppress("DEPRECATION")
    protected fun showToastResId(@StringRes resId: Int) {
        ToastUtils.show(resId)
    }

    // show message on screen
    @Suppress("DEPRECATION")
    protected fun showToast(msg: String?) {
        // Null or empty messages show no toast.
        if (TextUtils.isEmpty(msg)) return
        ToastUtils.show(msg)
    }

    /**
     * Empty by default; subclasses that register this activity as a click listener override it.
     */
    override fun onClick(v: View?) {

    }
}
