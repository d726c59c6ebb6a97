/*
 * Hosts VerifyPhoneFragment under a title for verifying the bound phone number. The activity only
 * launches the screen and attaches the fragment. Everything else happens in the fragment.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseTitleActivity
import com.mitaza.runpaycampus.user.fragment.VerifyPhoneFragment

class VerifyPhoneActivity :BaseTitleActivity(){

    companion object Launcher{

        /**
         * Starts the activity with a plain intent and no extras.
         */
        fun start(context: Context){
            val intent=Intent(context, VerifyPhoneActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.str_verify_bind_phone)

        // A null savedInstanceState means first creation. On recreation the restored fragment
        // stays in place and is not added a second time.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, VerifyPhoneFragment.newInstance(), VerifyPhoneFragment.TAG)
                .commitAllowingStateLoss()
        }
    }
}
