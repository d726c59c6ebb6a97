/*
 * Wraps RxPermissions requests for three fixed permission groups and reports the combined outcome
 * through Callback. Each method returns at once when rxPermissions is null, without calling the
 * callback. The subscription is added to the caller's CompositeDisposable, or to a new one when
 * none is given, so only a supplied disposable lets the caller cancel it. A true emission calls
 * onGranted, a false one logs and calls onDenied, and a stream error prints, logs and calls
 * onError.
 */
package com.mitaza.runpaycampus.util

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NOTIFICATION_POLICY
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WAKE_LOCK
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import cn.velrovo.utilscore.logging.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 请求运行时权限，并通过回调通知结果
 */
object PermissionHelper {

    /**
     * One of these methods is called for each outcome of a request; with a null callback the
     * result is only logged.
     */
    interface Callback {
        /**
         * 已授予权限
         */
        fun onGranted()

        /**
         * 未授予权限
         */
        fun onDenied()

        /**
         * 授权发生错误
         */
        fun onError()
    }

    /**
     * 请求电话权限等
     * [callback] 接口回调 Callback
     */
    fun requestPhoneAndStorage(rxPermissions: RxPermissions?, callback: Callback? = null, disposable: CompositeDisposable? = null) {
        // requestPhoneAndStorage is the only method with defaults, so callers may pass just
        // rxPermissions and rely on the logs alone.
        if (rxPermissions == null) return
        (disposable ?: CompositeDisposable()).add(rxPermissions.request(
            READ_PHONE_STATE,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
        ).subscribe(Consumer { hasPermission ->
            if (hasPermission == true) {
                // RxPermissions.request emits true only when every listed permission is granted; a
                // single denial yields false.
                callback?.onGranted()
            } else {
                Logger.error("未授权权限，部分功能不能使用")
                callback?.onDenied()
            }
        }, Consumer<Throwable> { e ->
            e.printStackTrace()
            Logger.error("请求权限异常")
            callback?.onError()
        }))
    }

    /**
     * 请求相机、存储权限等
     * [callback] 接口回调 Callback
     */
    fun requestCameraAndStorage(rxPermissions: RxPermissions?, callback: Callback?, disposable: CompositeDisposable?) {
        // Same flow as requestPhoneAndStorage, but asks for CAMERA instead of READ_PHONE_STATE.
        if (rxPermissions == null) return
        (disposable ?: CompositeDisposable()).add(rxPermissions.request(
            CAMERA,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
        ).subscribe(Consumer { hasPermission ->
            if (hasPermission == true) {
                callback?.onGranted()
            } else {
                Logger.error("未授权权限，部分功能不能使用")
                callback?.onDenied()
            }
        }, Consumer<Throwable> { e ->
            e.printStackTrace()
            Logger.error("请求权限异常")
            callback?.onError()
        }))
    }


    /**
     * 请求定位、网络、存储等运行时权限
     * [callback] 接口回调 Callback
     */
    fun requestAll(rxPermissions: RxPermissions?, callback: Callback?, disposable: CompositeDisposable?) {
        // Asks for eight permissions; onGranted needs all of them, so denying any one, for example
        // ACTIVITY_RECOGNITION, leads to onDenied.
        if (rxPermissions == null) return
        (disposable ?: CompositeDisposable()).add(rxPermissions.request(
            WAKE_LOCK,
            ACCESS_WIFI_STATE,
            ACCESS_FINE_LOCATION,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            ACCESS_COARSE_LOCATION,
            ACCESS_NOTIFICATION_POLICY,
            ACTIVITY_RECOGNITION
        ).subscribe(Consumer { hasPermission ->
            if (hasPermission == true) {
                callback?.onGranted()
            } else {
                Logger.error("未授权权限，部分功能不能使用")
                callback?.onDenied()
            }
        }, Consumer<Throwable> { e ->
            e.printStackTrace()
            Logger.error("请求权限异常")
            callback?.onError()
        }))
    }
}
