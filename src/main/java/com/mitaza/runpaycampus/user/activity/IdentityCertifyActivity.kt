/*
 * Hosts IdentityCertifyFragment with a transparent status bar and replaces normal back navigation.
 * Pressing back opens MainActivity and finishes this screen, instead of returning to whatever
 * launched it.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.user.fragment.IdentityCertifyFragment

class IdentityCertifyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置透明状态栏
        setTransparentStatusBar(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, IdentityCertifyFragment.newInstance(), IdentityCertifyFragment.tagName)
                .commitAllowingStateLoss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true marks the back key as handled, so the default back behavior does not also
        // run; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键回到首页
            MainActivity.start(this)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, IdentityCertifyActivity::class.java)
            context.startActivity(intent)
        }
    }
}
