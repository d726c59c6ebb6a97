/*
 * Declares the factories that hand repositories and APIs to the app's view models, and keeps one
 * process-wide implementation that is built on first request. getInstance always returns that same
 * AppServiceLocator, created from the application context with debug mode off.
 */
package com.dalvomex.business

import android.app.Application
import android.content.Context
import com.dalvomex.business.home.repository.HomeRepository
import com.dalvomex.business.init.api.SplashApi
import com.dalvomex.business.init.respository.AppInitRepository
import com.dalvomex.business.pay.repository.PayRepository
import com.dalvomex.business.runpay.repository.RunPayRepository
import com.dalvomex.business.user.engine.PhotoUploader
import com.dalvomex.business.user.engine.UserEngine

interface AppComponent {


    fun createUserRepository(): UserEngine

    fun createRunPayRepository(): RunPayRepository

    fun createSplashApi(): SplashApi

    fun createSplashRepository(): AppInitRepository

    fun createHomeRepository(): HomeRepository

    fun createPayRepository(): PayRepository

    fun getFileRepository(): PhotoUploader


    companion object {

        private val lock = Any()

        private var appComponent: AppComponent? = null


        /**
         * The lock is taken on every call, so two first callers cannot build two locators. The
         * passed context only matters on the first call, and only its application context is
         * stored.
         */
        fun getInstance(context: Context): AppComponent {
            synchronized(lock) {
                if (appComponent == null) {
                    val application = context.applicationContext as Application
                    appComponent = AppServiceLocator(application, false)
                }
                return appComponent!!
            }
        }
    }
}
