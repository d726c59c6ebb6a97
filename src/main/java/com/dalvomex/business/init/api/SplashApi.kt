/*
 * Declares the Retrofit endpoint for app initialization, returning the wrapped init data as a
 * single RxJava result.
 */
package com.dalvomex.business.init.api

import com.dalvomex.business.init.vo.InitVo
import com.dalvomex.common.annotation.ApiService
import com.dalvomex.common.common.ServiceResult
import io.reactivex.Single
import retrofit2.http.GET

@ApiService
interface SplashApi {

    @GET("/app/init")
    fun init(): Single<ServiceResult<InitVo>>
}
