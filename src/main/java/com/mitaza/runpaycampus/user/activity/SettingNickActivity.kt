/*
 * Hosts SettingNickFragment for editing the nickname. Unlike the titled screens, it uses
 * BaseActivity with a transparent status bar, so it has no title bar.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.user.fragment.SettingNickFragment

class SettingNickActivity :BaseActivity(){

    companion object Launcher{

        /**
         * Starts the activity with a plain intent and no extras.
         */
        fun start(context: Context){
            val intent=Intent(context, SettingNickActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentStatusBar(true)


        // Only a fresh start adds the fragment. After recreation the fragment manager restores it,
        // which avoids a second copy in fl_container.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, SettingNickFragment.newInstance(), SettingNickFragment.TAG)
                .commitAllowingStateLoss()
        }
    }
}
