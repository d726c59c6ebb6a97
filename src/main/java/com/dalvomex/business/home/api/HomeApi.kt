/*
 * Declares the Retrofit endpoints for the home screen. One GET fetches the tag list, three paged
 * GETs fetch nav, hot and followed content, and two form-encoded POSTs fetch the app version and
 * the assist-wait count. Each call returns an RxJava Single or Flowable wrapping ServiceResult, so
 * no request runs until it is subscribed to. Every call except the tag list sends uid and ticket.
 */
package com.dalvomex.business.home.api

import com.dalvomex.business.home.vo.AppVersionVo
import com.dalvomex.business.home.vo.AssistWaitVo
import com.dalvomex.business.home.vo.HomeItemVo
import com.dalvomex.business.home.vo.HomeTagVo
import com.dalvomex.business.home.vo.MainItemVo
import com.dalvomex.common.annotation.Keep
import com.dalvomex.common.common.ServiceResult
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@Keep
interface HomeApi {

    @Keep
    data class RequestItemParam(val type: Int? = null, val pageNum: Int? = 0)

    @GET("home/task/navs")
    fun queryHomeTagList(): Single<ServiceResult<List<HomeTagVo>>>

    @GET("home/nav/list")
    fun requestHomeData(@Query("itemId") itemId: Int?, @Query("pageNo") pageNo: Int?,
                        @Query("pageSize") pageSize: Int?, @Query("uid") uid: Long?,
                        @Query("ticket") ticket: String?): Single<ServiceResult<List<HomeItemVo>>>

    /**
     * Unlike the others, this returns a Flowable and wraps one MainItemVo rather than a list.
     */
    @GET("home/hot")
    fun requestMainData(@Query("pageNo") pageNo: Int?, @Query("pageSize") pageSize: Int?,
                        @Query("uid") uid: Long?, @Query("ticket") ticket: String?): Flowable<ServiceResult<MainItemVo>>

    @GET("home/follow")
    fun requestHomeAttentionData(@Query("pageNo") pageNo: Int?, @Query("pageSize") pageSize: Int?,
                                 @Query("uid") uid: Long?, @Query("ticket") ticket: String?): Single<ServiceResult<List<HomeItemVo>>>

    /**
     * ticket is non-null here, while uid may be null, in which case Retrofit omits the field.
     */
    @FormUrlEncoded
    @POST("app/version")
    fun requestAppVersion(@Field("uid") uid: Long?, @Field("ticket") ticket: String): Single<ServiceResult<AppVersionVo>>

    @FormUrlEncoded
    @POST("home/assist/wait")
    fun getAssistWait(@Field("uid") uid: Long, @Field("ticket") ticket: String): Single<ServiceResult<AssistWaitVo>>
}
