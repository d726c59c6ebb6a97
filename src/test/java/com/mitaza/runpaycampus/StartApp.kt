/*
 * Drives the app from launch through the screens a user reaches and writes a PNG of each, using
 * Robolectric's native graphics so real pixels are drawn. The stub backend is started once for the
 * class. The test launches SplashActivity, waits for its countdown and the activity it starts, and
 * follows it to LoginActivity. It then logs in through UserViewModel directly, with the SMS code
 * the stub recorded. A second splash launch, now with a stored account, leads to MainActivity,
 * where clicks open the me tab, the run records and the run start screen.
 */
package com.mitaza.runpaycampus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.ViewModelProvider
import com.dalvomex.business.ViewModelFactory
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import android.view.View
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.home.activity.RunningRecordActivity
import com.mitaza.runpaycampus.running.activity.RunStartActivity
import com.mitaza.runpaycampus.others.activity.SplashActivity
import com.mitaza.runpaycampus.user.activity.LoginActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: MyApp and SplashActivity under Robolectric against the stub backend, writing a PNG of
 * each screen reached (splash, login; then, with the account stored by logging in, the main screen, the me tab, the
 * run records and the run start screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        /**
         * Granted before the run button is pressed, so that pressing it can lead on to
         * RunStartActivity; the array is spread into the shadow application's varargs grant call.
         */
        private val RUN_PERMISSIONS = arrayOf("android.permission.WAKE_LOCK", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_NOTIFICATION_POLICY", "android.permission.ACTIVITY_RECOGNITION")

        @JvmStatic
        @BeforeClass
        fun backend() {
            // Reading the property starts the shared stub server and sets the base URL system
            // properties before any activity of this class is created.
            Backend.server
        }
    }

    /**
     * Screens go to the directory named by the screens.dir system property, or to target/screens
     * relative to the working directory; mkdirs leaves an existing directory as it is.
     */
    private val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }

    @Test
    fun start() {
        val server = Backend.server
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.findViewById<android.view.View>(R.id.tv_remain_time).isShown }
        shot(splash, "1-splash")
        // The splash screen starts its next activity only after its countdown, so peek polls
        // without consuming the intent, and follow then takes it and checks its class.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val login = follow(splash, LoginActivity::class.java)
        shot(login, "2-login")

        // The view model is scoped to the login activity and built with the app's
        // ViewModelFactory; the login is driven through it directly rather than through the
        // screen's inputs.
        val users = ViewModelProvider(login, ViewModelFactory.getInstance(RuntimeEnvironment.getApplication()))
            .get(UserViewModel::class.java)
        var sent = false
        // A code has to be requested first so the stub has one to report back; the observer only
        // sets a flag, whatever the result holds.
        users.sendSmsCode("13800000001", 2).observe(login) { sent = true }
        waitUntil { sent }
        // The code is read back from the stub for the same phone and the same second argument, 2,
        // that the request used.
        users.loginBySms("13800000001", server.lastSmsCode("13800000001", 2))
        waitUntil { LoginStateCenter.getInstance().value?.state == 101 }

        // This second splash launch has the stored account, so follow expects MainActivity and
        // fails the test if any other class was started.
        val again = launch(SplashActivity::class.java).get()
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        val main = follow(again, MainActivity::class.java)
        shot(main, "3-main")
        main.findViewById<View>(R.id.tv_me).performClick()
        // The me tab's run card exists only after that tab's fragment has inflated, hence the
        // null-safe lookup inside the wait.
        waitUntil { main.findViewById<View>(R.id.cardview_run_bg)?.isShown == true }
        shot(main, "4-me")
        main.findViewById<View>(R.id.cardview_run_bg).performClick()
        shot(follow(main, RunningRecordActivity::class.java), "5-records")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*RUN_PERMISSIONS)
        main.findViewById<View>(R.id.tv_paobu).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        shot(follow(main, RunStartActivity::class.java), "6-run-start")
        println("Screens written to " + dir.absolutePath)
    }

    private fun shot(activity: Activity, name: String) {
        waitUntil { true }
        val view = activity.window.decorView
        // The whole window, through its decor view, is drawn into an ARGB bitmap at its laid-out
        // size; createBitmap throws if the width or height is zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Overwrites any earlier PNG with the same name; the quality value 100 has no effect for
        // PNG, which is lossless.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
