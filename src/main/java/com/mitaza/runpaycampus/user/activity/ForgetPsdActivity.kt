/*
 * Reset-password screen. start() puts the phone number into the intent under "data", and onCreate
 * reads it back to build ForgetPsdFragment.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseTitleActivity
import com.mitaza.runpaycampus.user.fragment.ForgetPsdFragment

class ForgetPsdActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives null, which is passed on to the fragment as an empty string.
        val phone = intent.getStringExtra("data")

        setTitleRes(R.string.str_reset_psd)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, ForgetPsdFragment.newInstance(phone ?: ""), ForgetPsdFragment.tag)
                .commitAllowingStateLoss()
        }
    }

    companion object {

        fun start(context: Context, phone: String) {
            val intent = Intent(context, ForgetPsdActivity::class.java)
            // This key must match the one read in onCreate, or the fragment receives an empty
            // phone number.
            intent.putExtra("data", phone)
            context.startActivity(intent)
        }
    }
}
