/*
 * Declares Retrofit form-encoded POST calls that each send uid, ticket and a params string and
 * return a Single wrapping a ServiceResult. The two order calls yield a String body, while bindWx
 * and bindZfb both yield BindZfbVo. WxPayReq is a Gson model for the WeChat pay request fields.
 */
package com.dalvomex.business.pay.api

import com.google.gson.annotations.SerializedName
import com.dalvomex.business.pay.vo.BindZfbVo
import com.dalvomex.common.annotation.KeepName
import com.dalvomex.common.common.ServiceResult
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@KeepName
interface PayApi {

    @FormUrlEncoded
    @POST("chong/bfz/create")
    fun fetchAlipayOrder(
        @Field("uid") uid: Long,
        @Field("params") params: String,
        @Field("ticket") ticket: String
    ): Single<ServiceResult<String>>


    @FormUrlEncoded
    @POST("user/bind/wxname")
    fun bindWx(
        @Field("params") params: String, @Field("uid") uid: Long,
        @Field("ticket") ticket: String
    ): Single<ServiceResult<BindZfbVo>>

    @FormUrlEncoded
    @POST("user/bind/bbfz")
    fun bindZfb(
        @Field("params") params: String, @Field("uid") uid: Long,
        @Field("ticket") ticket: String
    ): Single<ServiceResult<BindZfbVo>>

    @FormUrlEncoded
    @POST("chong/wix/create")
    fun requestWxPayOrder(
        @Field("params") params: String,
        @Field("uid") uid: Long,
        @Field("ticket") ticket: String
    ): Single<ServiceResult<String>>

    /**
     * SerializedName maps the JSON key package, a Kotlin keyword, onto packageStr; timestamp stays
     * a String as received.
     */
    @KeepName
    data class WxPayReq(
        val appid: String,
        val partnerid: String,
        val prepayid: String,
        @SerializedName("package")
        val packageStr: String,
        val noncestr: String,
        val timestamp: String,
        val sign: String
    )

}
