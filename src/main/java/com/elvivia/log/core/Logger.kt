/*
 * Abstract logging base holding a priority that starts at Log.DEBUG and one single-thread executor
 * per instance.
 */
package com.elvivia.log.core

import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class Logger {
    private var priority: Int = Log.DEBUG
    private val executor: ExecutorService

    init {
        executor = Executors.newSingleThreadExecutor()
    }

    companion object
}
