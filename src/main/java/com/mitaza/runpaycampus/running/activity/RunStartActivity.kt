/*
 * Running start page that sets the app name as its title. It adds RunStartFragment to fl_container
 * only on a fresh start, and after recreation the fragment manager restores the existing fragment.
 */
package com.mitaza.runpaycampus.running.activity

import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseARouterActivity
import com.mitaza.runpaycampus.running.fragment.RunStartFragment

/**
 * 跑步页面
 */
class RunStartActivity : BaseARouterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.app_name)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_container, RunStartFragment.newInstance(), RunStartFragment.TAG)
                    .commitAllowingStateLoss()
        }
    }
}
