package com.mitaza.runpaycampus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.time.Duration

/** The stub backend for all app tests: started once, the app's base URL and OSS endpoint point at it. */
object Backend {
    val server: StubServer by lazy {
        StubServer(0).also {
            it.start()
            System.setProperty("runpay.baseUrl", it.baseUrl())
            System.setProperty("runpay.ossEndpoint", it.baseUrl())
        }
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
