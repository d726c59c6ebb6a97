/*
 * Shows NoticeFragment in R.id.fl_container under the notice title, adding it only on first
 * creation so a recreated activity keeps its restored fragment.
 */
package com.mitaza.runpaycampus.home.activity

import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseARouterActivity
import com.mitaza.runpaycampus.home.fragment.NoticeFragment

class NoticeActivity : BaseARouterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.str_notice)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_container, NoticeFragment.newInstance(), NoticeFragment.instanceTag)
                    .commitAllowingStateLoss()
        }
    }
}
