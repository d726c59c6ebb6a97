/*
 * Fetches app init data once the device reports network connectivity, then stores the splash
 * config and caches the splash image. initApi creates the API and registers a connectivity
 * receiver. Each broadcast that finds a connection calls requestInit, which is skipped while a
 * request is running. A successful result with data unregisters the receiver, saves the splash
 * JSON and starts a Glide download whose local file path is saved as the splash page. initApi must
 * run first, because requestInit returns early while splashApi is null.
 */
package com.dalvomex.business.init.respository

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils
import cn.velrovo.utilscore.logging.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.dalvomex.business.AppComponent
import com.dalvomex.business.init.api.SplashApi
import com.dalvomex.business.init.vo.InitVo
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.utils.NetworkUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class AppInitRepository private constructor() {
    private var networkReceiver: BroadcastReceiver? = null
    private var splashApi: SplashApi? = null
    /**
     * Set while a request is running, read by both requestInit and NetworkReceiver, and changed
     * only on the main thread.
     */
    private var initInFlight: Boolean = false
    private var receiverRegistered: Boolean = false

    companion object {
        /**
         * Lazily built single instance; the private constructor forces all callers through it.
         */
        val sInstance by lazy { AppInitRepository() }
    }

    fun initApi(application: Application) {
        splashApi = AppComponent.getInstance(application).createSplashApi()
        // Guard so that repeated initApi calls register only one receiver.
        if (!receiverRegistered) {
            networkReceiver = NetworkReceiver()
            application.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            receiverRegistered = true
        }
    }

    @SuppressLint("CheckResult")
    private fun requestInit(application: Application) {
        // Several connectivity broadcasts can arrive close together, so this keeps only one init
        // request outstanding.
        if (initInFlight) return
        val api = splashApi ?: return
        initInFlight = true
        // The request runs on the io scheduler and its result is handled on the main thread.
        // doFinally clears the flag after success or error, so a later broadcast can retry after a
        // failure.
        api.init()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { initInFlight = false }
            .doOnSuccess { resultInfo ->
                if (resultInfo.isSuccess && resultInfo.data != null) {
                    // Unregistering first means no further connectivity change starts another
                    // request once init data has been applied.
                    unregisterReceiver(application)
                    applySplashVo(resultInfo.data!!, application)
                }
            }
            .subscribe(InitResultLogger)
    }

    private fun unregisterReceiver(application: Application) {
        if (receiverRegistered) {
            networkReceiver?.let {
                application.unregisterReceiver(it)
                networkReceiver = null
            }
        }
    }

    private fun applySplashVo(vo: InitVo, application: Application) {
        // A missing splash JSON is stored as an empty string, replacing any earlier value.
        AppPreferences.saveSplashJson(vo.splashVo?.json ?: "")
        preloadPict(vo.splashVo?.pict, application)
    }

    private inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connected = NetworkUtils.isNetworkConnected(context)
            if (!initInFlight && connected) requestInit(context.applicationContext as Application)
        }
    }

    private class PictCacheSubscriber(
            private val application: Application,
            private val path: String?
    ) : SingleOnSubscribe<Boolean> {
        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            // submit asks for the image at original size, and get blocks until it is cached. This
            // is acceptable only because preloadPict subscribes on the io scheduler.
            val futureTarget = Glide.with(application).asFile()
                .load(path)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            try {
                val file = futureTarget.get()
                file?.run { AppPreferences.saveSplashPage(this.absolutePath) }
                emitter.onSuccess(true)
            } catch (e: Exception) {
                // On any download error the saved splash path is cleared before the error reaches
                // the Single.
                AppPreferences.saveSplashPage("")
                emitter.onError(e)
            }

        }
    }

    private fun preloadPict(pict: String?, application: Application) {
        // A null or empty picture address skips caching, leaving the stored splash page unchanged.
        if (TextUtils.isEmpty(pict)) return
        if (pict == AppPreferences.getSplashPage() && File(pict).exists()) return
        // Download and callbacks both stay on io threads, and nothing consumes the Boolean result.
        Single
            .create(PictCacheSubscriber(application, pict))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe()
    }

    private object InitResultLogger : BiConsumer<ServiceResult<InitVo>?, Throwable?> {
        override fun accept(resultInfo: ServiceResult<InitVo>?, throwable: Throwable?) {
            // A null or unsuccessful result logs the throwable's message, which is null when the
            // call succeeded but the service reported failure.
            if (resultInfo == null || !resultInfo.isSuccess) {
                Logger.error(throwable?.message)
            } else {
                Logger.error("\u521d\u59cb\u5316\u6570\u636e\u83b7\u53d6\u6210\u529f")
            }
        }
    }
}
