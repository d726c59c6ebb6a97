/*
 * Checks the splash countdown, the splash-to-main path for a stored account, deep-link routing and
 * the fetch of init config, all against the shared stub backend. Every test starts with
 * freshProcess, which empties the app's process-wide singletons so that state from an earlier test
 * in the same JVM does not carry over. Every test ends with endProcess, so the next application
 * creation can set Glide's tag again. Logins go through UserViewModel with the SMS code read back
 * from the stub, and the test then waits until LoginStateCenter reaches state 101.
 */
package com.mitaza.runpaycampus

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.velrovo.utilscore.utils.PreferencesUtils
import com.dalvomex.business.ViewModelFactory
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.home.activity.NoticeActivity
import com.mitaza.runpaycampus.home.activity.RunningRecordActivity
import com.mitaza.runpaycampus.home.fragment.HomeFragment
import com.mitaza.runpaycampus.others.activity.SplashActivity
import com.mitaza.runpaycampus.running.activity.RunMapActivity
import com.mitaza.runpaycampus.running.activity.RunMapDetailActivity
import com.mitaza.runpaycampus.running.activity.RunStartActivity
import com.mitaza.runpaycampus.user.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    /**
     * This is Robolectric's application for the current test; it is read once per instance, and
     * JUnit makes a new instance for each test method.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() = freshProcess()

    @After
    fun end() = endProcess()

    @Test
    fun splashCountsDownAndSkipOpensLoginOnceWithoutAccount() {
        ShadowChoreographer.setPaused(true) // frames follow the clock: the fade does not end during setup
        val splash = launch(SplashActivity::class.java).get()
        val remain = splash.findViewById<TextView>(R.id.tv_remain_time)
        // The test waits for the countdown label to read "3跳过" before clicking it, so the skip
        // lands while the countdown is still running.
        waitUntil { remain.text == "3跳过" }
        remain.performClick()
        // nextStartedActivity removes the intent it returns, so the later null check sees only
        // activities started after the skip.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } // past the fade's end
        // The test asserts that the end of the fade, which has now passed, does not start a second
        // activity after the skip.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun splashOpensMainWithHomeTabForStoredAccount() {
        // LoginActivity is launched only to act as lifecycle owner for the view model and the
        // observer; none of its views are used.
        val login = launch(LoginActivity::class.java).get()
        val users = ViewModelProvider(login, ViewModelFactory.getInstance(app)).get(UserViewModel::class.java)
        var sent = false
        users.sendSmsCode("13811110001", 2).observe(login) { sent = true }
        waitUntil { sent }
        users.loginBySms("13811110001", Backend.server.lastSmsCode("13811110001", 2))
        waitUntil { LoginStateCenter.getInstance().value?.state == 101 }

        val splash = launch(SplashActivity::class.java).get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = follow(splash, MainActivity::class.java)
        // The home tab is found by HomeFragment's tag; isVisible holds only once the fragment is
        // added, not hidden and attached to a window.
        waitUntil { main.supportFragmentManager.findFragmentByTag(HomeFragment.getTag())?.isVisible == true }
    }

    @Test
    fun routerOpensEachRouteAndIgnoresOtherUris() {
        // Each path is appended to the app scheme and host below; the query on the record route
        // has to arrive as an int extra.
        val routes = mapOf(
            "home/notice" to NoticeActivity::class.java, "running/record?position=1" to RunningRecordActivity::class.java,
            "runcampus/start" to RunStartActivity::class.java, "runcampus/map" to RunMapActivity::class.java,
            "runcampus/map_detail" to RunMapDetailActivity::class.java)
        for ((path, type) in routes) {
            AppRouter.open(app, "app://sportsapp.example/$path")
            // Routes opened with the application context are recorded on the shadow application.
            // Taking each intent here leaves the final null check about the last two URIs only.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(type.name, started.component?.className)
            if (type == RunningRecordActivity::class.java) assertEquals(1, started.getIntExtra("position", 0))
        }
        // A different scheme and a different host, each with a valid path, must both be ignored,
        // so no activity is queued.
        AppRouter.open(app, "http://sportsapp.example/home/notice")
        AppRouter.open(app, "app://other.example/home/notice")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun splashFetchesInitConfigWhenNetworkIsThere() {
        launch(SplashActivity::class.java)
        // The broadcast stands in for a connectivity change; the test then polls preferences until
        // the init config JSON has been stored.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { PreferencesUtils.getString("SPLASH_JSON_STRING", "").isNotEmpty() }
        // The stored string is only checked for a delay key, not parsed.
        assertTrue(PreferencesUtils.getString("SPLASH_JSON_STRING", "").contains("\"delay\""))
    }
}
