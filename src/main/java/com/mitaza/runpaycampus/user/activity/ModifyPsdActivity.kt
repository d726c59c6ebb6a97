/*
 * Opens the screen for setting a new password. The activity gives it a title and hosts
 * ModifyPsdFragment in fl_container. The fragment does the actual work.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseTitleActivity
import com.mitaza.runpaycampus.user.fragment.ModifyPsdFragment

class ModifyPsdActivity :BaseTitleActivity(){

    companion object Launcher{

        /**
         * Starts the activity with a plain intent and no extras.
         */
        fun start(context: Context){
            val intent=Intent(context, ModifyPsdActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.str_setting_new_psd)

        // The fragment is added only on first creation. On recreation the restored instance is
        // reused rather than duplicated.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container,  ModifyPsdFragment.newInstance(),  ModifyPsdFragment.TAG)
                .commitAllowingStateLoss()
        }
    }
}
