package com.mitaza.runpaycampus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.dalvomex.business.AppComponent
import com.dalvomex.business.ViewModelFactory
import com.dalvomex.business.init.respository.AppInitRepository
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.source.MyDatabase
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.utils.LiveDataBus
import com.bumptech.glide.request.target.ViewTarget
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.time.Duration

/** The stub backend for all tests: started once; each use points the app's base URL and OSS endpoint at it again. */
object Backend {
    private val started: StubServer by lazy { StubServer(0).also { it.start() } }
    val server: StubServer
        get() = started.also {
            System.setProperty("runpay.baseUrl", it.baseUrl())
            System.setProperty("runpay.ossEndpoint", it.baseUrl())
        }
}

/** Runs the main looper (and lets Rx threads finish) until [done] holds, or fails after [seconds]. */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup()

/** The next activity that [activity] started, launched for real. */
fun <T : Activity> follow(activity: Activity, type: Class<T>): T {
    val next = shadowOf(activity).nextStartedActivity ?: throw AssertionError("no activity started")
    if (next.component?.className != type.name) throw AssertionError("started ${next.component}")
    return launch(type, next).get()
}

/** What a new process starts with: the app's process-wide singletons are emptied or dropped (tests share one JVM). */
fun freshProcess() {
    UserStore.get().clear()
    LoginStateCenter.getInstance().clear()
    LiveDataBus.get().clear()
    RunPayStore.instance.clear()
    field(ViewModelFactory::class.java, "instance").set(null, null)
    field(AppComponent.Companion::class.java, "appComponent").set(null, null)
    field(MyDatabase::class.java, "instance").run { (get(null) as MyDatabase?)?.close(); set(null, null) }
    field(AppInitRepository::class.java, "receiverRegistered").set(AppInitRepository.sInstance, false)
    (field(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
}

/** The next MyApp.onCreate sets Glide's tag id again, which Glide refuses once a request was made: call @After. */
fun endProcess() = field(ViewTarget::class.java, "isTagUsedAtLeastOnce").setBoolean(null, false)

private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
