/*
 * Declares Retrofit endpoints, each emitting one response through an RxJava Single.
 */
package com.dalvomex.business.key.api

import com.dalvomex.common.annotation.Keep
import com.dalvomex.common.common.ServiceResult
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Url

@Keep
interface KeyApi {

    /**
     * Form-posts uid and ticket; the payload returns as a String inside ServiceResult.
     */
    @FormUrlEncoded
    @POST("/app/data/config")
    fun keys(
        @Field("uid") uid: Long,
        @Field("ticket") ticket: String
    ): Single<ServiceResult<String>>

    @FormUrlEncoded
    @POST("/app/des/report")
    fun uploadDes(
        @Field("uid") uid: Long,
        @Field("ticket") ticket: String,
        @Field("data") data: String
    ): Single<ServiceResult<Long>>

    @GET
    fun download(@Url url: String): Single<ResponseBody>

}
