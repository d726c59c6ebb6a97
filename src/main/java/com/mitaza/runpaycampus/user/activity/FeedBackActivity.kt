/*
 * Opens the feedback screen: it sets the title and places FeedBackFragment in fl_container;
 * start(context) launches it.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseTitleActivity
import com.mitaza.runpaycampus.user.fragment.FeedBackFragment

class FeedBackActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.str_feed_back)

        // This step is skipped on recreation, because the restored fragment is already attached.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, FeedBackFragment.newInstance(), FeedBackFragment.tag)
                .commitAllowingStateLoss()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedBackActivity::class.java))
        }
    }
}
