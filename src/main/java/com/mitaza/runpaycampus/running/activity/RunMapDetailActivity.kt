/*
 * Shows RunMapDetailFragment under a transparent status bar and adds it to fl_container only on a
 * fresh start.
 */
package com.mitaza.runpaycampus.running.activity

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.running.fragment.RunMapDetailFragment

class RunMapDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentStatusBar(true)

        ARouter.getInstance().inject(this)
        // A new instance is built on every create. After recreation it is never added, because the
        // restored fragment already holds the container.
        val runMapDetailFragment = RunMapDetailFragment.newInstance()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_container, runMapDetailFragment, RunMapDetailFragment.getFragmentTag())
                    .commitAllowingStateLoss()
        }
    }

}
