/*
 * Hosts VerifyUnLoginPhoneFragment under its own title for the phone verification screen. The
 * activity only launches the screen and places the fragment in fl_container. All verification
 * behaviour lives in that fragment.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseTitleActivity
import com.mitaza.runpaycampus.user.fragment.VerifyUnLoginPhoneFragment

class VerifyUnLoginPhoneActivity :BaseTitleActivity(){

    companion object Launcher{

        /**
         * Starts the activity with a plain intent and no extras.
         */
        fun start(context: Context){
            val intent=Intent(context, VerifyUnLoginPhoneActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.str_verify_phone)

        // Adds the fragment only on first creation, so a recreated activity keeps the restored
        // instance instead of holding two.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, VerifyUnLoginPhoneFragment.newInstance(), VerifyUnLoginPhoneFragment.TAG)
                .commitAllowingStateLoss()
        }
    }
}
