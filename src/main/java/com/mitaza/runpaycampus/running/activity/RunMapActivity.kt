/*
 * Hosts a single RunMapFragment in fl_container under a transparent status bar and sends the back
 * key to it. The fragment is looked up by tag first, so a copy the system restored is reused
 * instead of a second one being added.
 */
package com.mitaza.runpaycampus.running.activity

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.running.fragment.RunMapFragment

class RunMapActivity : BaseActivity() {

    private var runMapFragment: RunMapFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentStatusBar(true)

        ARouter.getInstance().inject(this)
        runMapFragment = supportFragmentManager.findFragmentByTag(RunMapFragment.tag) as RunMapFragment?
        if (runMapFragment == null) {
            runMapFragment = RunMapFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, runMapFragment!!, RunMapFragment.tag)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Back presses never reach the default handler. Only the fragment's checkStatusView runs, so
     * nothing happens if the fragment is missing.
     */
    override fun onBackPressed() {
        runMapFragment?.checkStatusView()
    }
}
