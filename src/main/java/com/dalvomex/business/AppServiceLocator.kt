/*
 * Implements AppComponent by wiring RxNet-created API interfaces into repositories. Each API
 * object and the database is created lazily once per locator and then reused. Most create methods
 * wrap them in a new repository on each call. The uploader is the exception, being a single
 * instance, and the splash repository comes from a shared instance.
 */
package com.dalvomex.business

import android.app.Application
import com.dalvomex.business.home.api.HomeApi
import com.dalvomex.business.home.repository.HomeRepository
import com.dalvomex.business.init.api.SplashApi
import com.dalvomex.business.init.respository.AppInitRepository
import com.dalvomex.business.pay.api.PayApi
import com.dalvomex.business.pay.repository.PayRepository
import com.dalvomex.business.runpay.api.RunPayApi
import com.dalvomex.business.runpay.repository.RunPayRepository
import com.dalvomex.business.source.MyDatabase
import com.dalvomex.business.user.api.FileApi
import com.dalvomex.business.user.api.UserApi
import com.dalvomex.business.user.engine.PhotoUploader
import com.dalvomex.business.user.engine.UserEngine
import org.net.rxnet.RxNet

open class AppServiceLocator constructor(private val app: Application, private val debugMode: Boolean) : AppComponent {

    /**
     * A single PhotoUploader exists for the locator's lifetime; the other create methods build
     * new repositories on each call.
     */
    private val singleFileRepository by lazy { PhotoUploader(fileApi) }
    /**
     * Resolved through the application property on first use, so the database is opened only when
     * a user repository is first built.
     */
    private val db by lazy { MyDatabase.getDatabase(application) }
    private val api by lazy { RxNet.create(UserApi::class.java) }
    private val homeApi by lazy { RxNet.create(HomeApi::class.java) }
    private val payApi by lazy { RxNet.create(PayApi::class.java) }
    private val fileApi by lazy { RxNet.create(FileApi::class.java) }
    private val runPayApi by lazy { RxNet.create(RunPayApi::class.java) }

    val application: Application
        get() = app

    /**
     * Open so that a subclass can supply a different UserApi; createUserRepository reads this
     * property, not the api field.
     */
    open val userApi: UserApi
        get() = api


    override fun createUserRepository(): UserEngine {
        return UserEngine(userApi, db)
    }


    override fun createRunPayRepository(): RunPayRepository {
        return RunPayRepository(runPayApi)
    }

    /**
     * Unlike the other APIs, this one is not cached in a lazy field, so RxNet.create runs on every
     * call.
     */
    override fun createSplashApi(): SplashApi {
        return RxNet.create(SplashApi::class.java)
    }

    /**
     * Returns the shared sInstance rather than a new object and calls initApi with the application
     * each time, so repeated calls act on the same instance again.
     */
    override fun createSplashRepository(): AppInitRepository {
        val instance = AppInitRepository.sInstance
        instance.initApi(app)
        return instance
    }

    override fun createHomeRepository(): HomeRepository {
        return HomeRepository(homeApi)
    }

    override fun createPayRepository(): PayRepository {
        return PayRepository(payApi)
    }

    override fun getFileRepository(): PhotoUploader {
        return singleFileRepository
    }

}
