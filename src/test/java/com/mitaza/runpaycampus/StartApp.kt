package com.mitaza.runpaycampus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.ViewModelProvider
import com.dalvomex.business.ViewModelFactory
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.mitaza.runpaycampus.home.activity.MainActivity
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
 * each screen reached (splash, login; then, with the account stored by logging in, the main screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    private val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }

    @Test
    fun start() {
        val server = Backend.server
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.findViewById<android.view.View>(R.id.tv_remain_time).isShown }
        shot(splash, "1-splash")
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val login = follow(splash, LoginActivity::class.java)
        shot(login, "2-login")

        val users = ViewModelProvider(login, ViewModelFactory.getInstance(RuntimeEnvironment.getApplication()))
            .get(UserViewModel::class.java)
        var sent = false
        users.sendSmsCode("13800000001", 2).observe(login) { sent = true }
        waitUntil { sent }
        users.loginBySms("13800000001", server.lastSmsCode("13800000001", 2))
        waitUntil { LoginStateCenter.getInstance().value?.state == 101 }

        val again = launch(SplashActivity::class.java).get()
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        shot(follow(again, MainActivity::class.java), "3-main")
        println("Screens written to " + dir.absolutePath)
    }

    private fun shot(activity: Activity, name: String) {
        waitUntil { true }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
