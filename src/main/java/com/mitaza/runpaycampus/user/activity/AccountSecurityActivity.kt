/*
 * Hosts AccountSecurityFragment in fl_container under the account-and-security title;
 * start(context) is the entry point that opens this screen.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseTitleActivity
import com.mitaza.runpaycampus.user.fragment.AccountSecurityFragment

class AccountSecurityActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置标题
        setTitleRes(R.string.str_account_and_security)

        // The fragment is added only on a fresh create, because after recreation the fragment
        // manager restores the existing one and a second copy would be stacked.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, AccountSecurityFragment.newInstance(), AccountSecurityFragment.tag)
                .commitAllowingStateLoss()
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AccountSecurityActivity::class.java)
            context.startActivity(intent)
        }
    }
}
