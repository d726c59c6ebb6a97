/*
 * Runs a background thread named "log" with its own Handler, and holds stackDumper, a task that
 * captures the main thread's current stack, one frame per line, and reports it through
 * Logger.error.
 */
package com.dalvomex.common.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import cn.velrovo.utilscore.logging.Logger

class LogMonitor {
    companion object {
        private val sInstance by lazy {
            LogMonitor()
        }
    }
    private val handlerThread = HandlerThread("log") //子线程的Looper塞进来
    private var handler: Handler
    private val stackDumper =  Runnable {
        val stringBuilder = StringBuilder()
        val stackTrace = Looper.getMainLooper().thread.stackTrace
        for (s in stackTrace) {
            stringBuilder.append(s.toString() + "\n")
        }
        Logger.error("UI界面性能检测结果：" + stringBuilder)
    }

    init {
        handlerThread.start()
        // handlerThread.looper is only ready once start() has run, so the thread must be started
        // before this Handler is built.
        handler = Handler(handlerThread.looper)
    }
}
