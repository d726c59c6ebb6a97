/*
 * Shows RunningRecordFragment in R.id.fl_container, built from position, adding it only on first
 * creation so recreation reuses the restored fragment.
 */
package com.mitaza.runpaycampus.home.activity

import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseARouterActivity
import com.mitaza.runpaycampus.home.fragment.RunningRecordFragment

class RunningRecordActivity : BaseARouterActivity() {

    @JvmField
    var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.str_running_record)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_container, RunningRecordFragment.newInstance(position), RunningRecordFragment.getTag())
                    .commitAllowingStateLoss()
        }
    }
}
