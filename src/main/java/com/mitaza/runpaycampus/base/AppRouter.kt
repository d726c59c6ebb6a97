/*
 * Turns app URLs into ARouter navigations. open parses a string and hands the Uri to openUri.
 * openUri accepts only the app scheme with the sportsapp.example host and a non-empty path, copies
 * each query parameter into the postcard as a string extra, adds flags, and navigates with a
 * callback that logs each outcome. openRecord, openNotice, openStart and openMap only build such
 * URLs and call open, so their routes pass the same checks.
 */
package com.mitaza.runpaycampus.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import cn.velrovo.utilscore.logging.Logger
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

class AppRouter {
    companion object {
        fun open(context: Context, url: String?, flag: Int = 0) {
            // Null or empty input returns here, before any parsing or logging.
            if (TextUtils.isEmpty(url)) return
            val uri = Uri.parse(url)
            openUri(context, uri, flag)
        }

        fun openUri(context: Context, uri: Uri?, flag: Int) {
            try {
                Logger.info("ARouter uri= $uri")
                if (uri == null || TextUtils.isEmpty(uri.scheme) || TextUtils.isEmpty(uri.host) || TextUtils.isEmpty(
                        uri.path
                    )
                ) {
                    return
                }
                //检查是否是当前应用支持的路由
                if ("app" != uri.scheme || "sportsapp.example" != uri.host) {
                    return
                }
                val postcard = ARouter.getInstance().build(uri)
                val paramNames = uri.queryParameterNames
                for (paramName in paramNames) {
                    // Every value goes in as a String extra, so "position=2" reaches the target as
                    // the string "2", not the number 2.
                    postcard.withString(paramName, uri.getQueryParameter(paramName))
                }
                // A flag of 0 means the caller asked for no flags.
                if (flag != 0) {
                    postcard.withFlags(flag)
                }
                //针对一些特殊的路由添加默认的flags
                when (uri.path) {
                    "/runcampus/map" -> {
                        // withFlags sets the flags rather than adding to them, so on the map route
                        // any flag the caller passed is replaced by FLAG_ACTIVITY_NEW_TASK.
                        postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                postcard.navigation(context, LogNavigationCallback(uri))
            } catch (e: Exception) {
            }
        }

        /**
         * Writes a log line for whichever navigation stage is reached for this uri and does
         * nothing else.
         */
        class LogNavigationCallback(private val uri: Uri) : NavigationCallback {
            override fun onLost(postcard: Postcard?) {
                Logger.info("$uri onLost...")
            }

            override fun onFound(postcard: Postcard?) {
                Logger.info("$uri onFound...")
            }

            override fun onInterrupt(postcard: Postcard?) {
                Logger.info("$uri onInterrupt...")
            }

            override fun onArrival(postcard: Postcard?) {
                Logger.info("$uri onArrival...")
            }

        }

        /**打开跑步记录*/
        fun openRecord(context: Context, position: Int = 0) {
            // The target gets position as a string extra, "0" by default.
            open(context, "app://sportsapp.example/running/record?position=$position")
        }

        /**打开通知页*/
        fun openNotice(context: Context) {
            open(context, "app://sportsapp.example/home/notice")
        }

        /**打开开始跑步页*/
        fun openStart(context: Context) {
            open(context, "app://sportsapp.example/runcampus/start")
        }

        /**打开运动信息页*/
        fun openMap(
            context: Context,
            runFlag: String = "run",
            taskId: String = "",
            taskType: Int = 0,
            taskRecordId: String = ""
        ) {
            // This route always gets FLAG_ACTIVITY_NEW_TASK in openUri. The task values reach the
            // page as string query parameters.
            open(context, "app://sportsapp.example/runcampus/map?runFlag=$runFlag&taskId=$taskId&taskType=$taskType&taskRecordId=$taskRecordId")
        }
    }
}
