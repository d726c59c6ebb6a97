/*
 * Full-screen page that can appear over the lock screen, hosts RunScreenFragment and closes on any
 * key press. It is opened through launch, which accepts any Context. getLayoutId adds the window
 * flags that dismiss the keyguard and show the page while the device is locked.
 */
package com.mitaza.runpaycampus.running.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.running.fragment.RunScreenFragment

class RunScreenActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        // 锁屏时显示并解除键盘锁
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        return super.getLayoutId()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentStatusBar(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_container, RunScreenFragment.newInstance(), RunScreenFragment.getFragmentTag())
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Returning true consumes every key, back and volume included, so none of them reaches the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 任意按键都关闭页面
        finish()
        return true
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, RunScreenActivity::class.java)
            // NEW_TASK is needed when the context is not an Activity. Excluding the page from
            // recents keeps it out of the task switcher.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

            context.startActivity(intent)
        }
    }
}
