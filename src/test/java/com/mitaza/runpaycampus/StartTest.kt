package com.mitaza.runpaycampus

import android.widget.TextView
import com.mitaza.runpaycampus.others.activity.SplashActivity
import com.mitaza.runpaycampus.user.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    @Test
    fun splashCountsDownAndOpensLoginWithoutAccount() {
        val splash = launch(SplashActivity::class.java).get()
        val remain = splash.findViewById<TextView>(R.id.tv_remain_time)
        waitUntil { remain.text == "3跳过" }
        remain.performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }
}
