package com.dalvomex.business.key.api

import com.dalvomex.common.annotation.Keep
import com.dalvomex.common.common.ServiceResult
import io.reactivex.x
import okhttp3.ad
import retrofit2.b.f
import retrofit2.b.o
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Url

@Keep
interface KeyApi {

    @FormUrlEncoded
    @o(a = "/app/data/config")
    fun keys(
        @Field("uid") uid: Long,
        @Field("ticket") ticket: String
    ): x<ServiceResult<String>>

    @FormUrlEncoded
    @o(a = "/app/des/report")
    fun uploadDes(
        @Field("uid") uid: Long,
        @Field("ticket") ticket: String,
        @Field("data") data: String
    ): x<ServiceResult<Long>>

    @f
    fun download(@Url url: String): x<ad>

}
