/*
 * Declares the Retrofit calls for campus running: start and end a run, home activity, ranking and
 * latest notice, two run-record listings and the notice list. Each returns an RxJava Flowable of
 * ServiceResult around its typed payload. POST methods take a prebuilt okhttp RequestBody, so
 * callers encode their parameters themselves. GET methods that need a user send uid as a query
 * parameter, which Retrofit omits when it is null.
 */
package com.dalvomex.business.runpay.api

import com.dalvomex.business.runpay.vo.HomeRunRankRecordVo
import com.dalvomex.business.runpay.vo.NoticeVo
import com.dalvomex.business.runpay.vo.NoticeVoAllVo
import com.dalvomex.business.runpay.vo.RunRecordAllVo
import com.dalvomex.business.runpay.vo.StartRunVo
import com.dalvomex.business.runpay.vo.TermRunVo
import com.dalvomex.common.annotation.Marker
import com.dalvomex.common.common.ServiceResult
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path begins with a slash, so Retrofit resolves it from the host root and drops any path on
 * the base URL.
 */
@Marker
interface RunPayApi {

    /**
     * 注释: 结束跑步
     */
    @POST("/CampusSport/endSport")
    fun endRun(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    /**
     * 注释: 获取首页当前跑步活动
     */
    @GET("/CampusSport/activityList")
    fun getHomeTermRunData(@Query("uid") uid: Long?): Flowable<ServiceResult<TermRunVo>>

    /**
     * 注释: 首页跑步排名数据
     */
    @POST("/CampusSport/rankingList")
    fun getHomeRunRankList(@Body body: RequestBody): Flowable<ServiceResult<HomeRunRankRecordVo>>

    /**
     * 注释: 获取所有原始跑步数据
     */
    @POST("/CampusSport/pageAllList")
    fun getRunOriginalRecordList(@Body body: RequestBody): Flowable<ServiceResult<RunRecordAllVo>>

    /**
     * 注释: 获取所有组团跑步数据
     */
    @POST("/CampusSport/pageCampusList")
    fun getRunSchoolRecordList(@Body body: RequestBody): Flowable<ServiceResult<RunRecordAllVo>>

    /**
     * 注释: 开始跑步
     */
    @GET("/CampusSport/startSport")
    fun startRun(): Flowable<ServiceResult<StartRunVo>>

    /**
     * 注释: 首页最新的通知数据
     */
    @GET("/CampusNoticeInfo/getByActivityId")
    fun getHomeNewNoticeData(@Query("uid") uid: Long?): Flowable<ServiceResult<NoticeVo>>

    /**
     * 注释: 获取所有通知数据
     */
    @POST("/CampusNoticeInfo/getByNoticeInfoList")
    fun getNoticeList(@Body body: RequestBody): Flowable<ServiceResult<NoticeVoAllVo>>

    /**
     * Both fields are optional: type defaults to null and pageNum to 0.
     */
    @Marker
    data class RequestItemParam(val type: Int? = null, val pageNum: Int? = 0)

}
