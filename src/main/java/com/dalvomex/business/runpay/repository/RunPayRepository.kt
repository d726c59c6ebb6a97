/*
 * Wraps RunPayApi calls for the running feature in Flowable streams that subscribe on the io
 * scheduler and deliver results on the Android main thread. Each paged list request builds a map
 * of the user's id, a page number and a fixed page size, serializes it with fastjson into a JSON
 * request body, and passes the reply through a mapper. The mapper unwraps the paged wrapper into
 * its records list. The home term run and notice calls send the user id directly, and startRun
 * sends nothing. The mapper objects hold no state, so one instance serves every call.
 */
package com.dalvomex.business.runpay.repository

import io.reactivex.schedulers.Schedulers
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.dalvomex.business.runpay.api.RunPayApi
import com.dalvomex.business.runpay.vo.HomeRunRankRecordVo
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.dalvomex.business.runpay.vo.NoticeVo
import com.dalvomex.business.runpay.vo.NoticeVoAllVo
import com.dalvomex.business.runpay.vo.RunRecordAllVo
import com.dalvomex.business.runpay.vo.RunRecordVo
import com.dalvomex.business.runpay.vo.StartRunVo
import com.dalvomex.business.runpay.vo.TermRunVo
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.common.ServiceResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.Flowable
import okhttp3.RequestBody
import org.net.rxnet.util.RequestBodyUtils

class RunPayRepository(@JvmField val runPayApi: RunPayApi) {

    private val gson = Gson()

    /**
     * Passes the user id as stored, with no 0 fallback, unlike the paged requests below.
     */
    fun fetchHomeTermRun():Flowable<ServiceResult<TermRunVo>>{
        return runPayApi.getHomeTermRunData(UserStore.getUserStore().getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取通知信息
     */
    fun fetchHomeNotice(): Flowable<ServiceResult<NoticeVo>> {
        return runPayApi.getHomeNewNoticeData(UserStore.getUserStore().getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取排行数据
     */
    fun fetchHomeRunRank(stuSex:Int?, current:Int?): Flowable<ServiceResult<List<HomeRunRankVo>>> {
        // Body example: stuSex null and current 2 give uid as a string, entity as a nested object
        // with sex 0, current 2 and size 15.
        val htHashMap = mutableMapOf<String, Any?>()
        // A missing user id is sent as the string "0" rather than left out.
        htHashMap["uid"] = (UserStore.getUserStore().getUserId()?:0L).toString()
        // JSONObject.toJSON turns the map into a fastjson object, so entity is written as a nested
        // JSON object rather than a quoted string.
        htHashMap["entity"] = JSONObject.toJSON(mutableMapOf<String,Any?>("sex" to (stuSex?:0)))
        // Pages start at 1 when no page is given; size stays 15 for every paged call in this
        // class.
        htHashMap["current"] = current ?: 1
        htHashMap["size"] = 15
        val requestBody: RequestBody = RequestBodyUtils.createJsonBody(
            JSONObject.toJSONString(htHashMap)
        )
        // map comes before observeOn, so the records list is unwrapped before results are handed
        // to the main thread.
        return runPayApi.getHomeRunRankList(requestBody)
            .map(HomeRunRankMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取通知信息
     */
    fun fetchNoticeList(current:Int?): Flowable<ServiceResult<List<NoticeVo>>> {
        // Same paging body as the rank request, without the entity filter.
        val htHashMap = mutableMapOf<String, Any?>()
        htHashMap["uid"] = (UserStore.getUserStore().getUserId()?:0L).toString()
        htHashMap["current"] = current ?: 1
        htHashMap["size"] = 15
        val requestBody: RequestBody = RequestBodyUtils.createJsonBody(
            JSONObject.toJSONString(htHashMap)
        )
        return runPayApi.getNoticeList(requestBody)
            .map(NoticeMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取原始跑步记录
     */
    fun fetchRunOriginalRecords(current:Int?): Flowable<ServiceResult<List<RunRecordVo>>> {
        // Original and school records share the same body and result type and differ only in the
        // API endpoint and mapper object.
        val htHashMap = mutableMapOf<String, Any?>()
        htHashMap["uid"] = (UserStore.getUserStore().getUserId()?:0L).toString()
        htHashMap["current"] = current ?: 1
        htHashMap["size"] = 15
        val requestBody: RequestBody = RequestBodyUtils.createJsonBody(
            JSONObject.toJSONString(htHashMap)
        )
        return runPayApi.getRunOriginalRecordList(requestBody)
            .map(
                RunRecordMapper
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取学校跑步记录
     */
    fun fetchRunSchoolRecords(current:Int?): Flowable<ServiceResult<List<RunRecordVo>>> {
        val htHashMap = mutableMapOf<String, Any?>()
        htHashMap["uid"] = (UserStore.getUserStore().getUserId()?:0L).toString()
        htHashMap["current"] = current ?: 1
        htHashMap["size"] = 15
        val requestBody: RequestBody = RequestBodyUtils.createJsonBody(
            JSONObject.toJSONString(htHashMap)
        )
        return runPayApi.getRunSchoolRecordList(requestBody)
            .map(
                RunSchoolRecordMapper
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends no parameters from this side, unlike every other call in the class.
     */
    fun startRun(): Flowable<ServiceResult<StartRunVo>> {
        return runPayApi.startRun()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 结束跑步
     *
     * @param gps_location 位置信息
     * @param average_speed 平均速度
     * @param calorie 能量消耗
     */
    fun endRun(
        gps_location: List<Map<String, Any>>,
        average_speed: String,
        runMk: String,
        calorie: String,
        runningTime: Long,
        dataStatus:Int,
        runId:String
    ): Flowable<ServiceResult<Any>> {
        // average_speed, runMk and calorie go out as the given strings, while runningTime and
        // dataStatus keep numeric types in the JSON.
        val htHashMap = mutableMapOf<String, Any?>()
        // Gson turns the GPS points into a JSON string first, so gpsLocation reaches the server as
        // an escaped string field, not a nested array; an empty list, for example, is sent as the
        // string "[]".
        htHashMap["gpsLocation"] = gson.toJson(gps_location)
        htHashMap["averageSpeed"] = average_speed
        htHashMap["runMk"] = runMk
        htHashMap["calorie"] = calorie
        htHashMap["runningTime"] = runningTime
        htHashMap["dataStatus"] = dataStatus
        htHashMap["id"] = runId
        val requestBody: RequestBody = RequestBodyUtils.createJsonBody(
            JSONObject.toJSONString(htHashMap)
        )
        return runPayApi.endRun(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reduces a paged rank reply to its records list, keeping the reply's code and message.
     */
    private object HomeRunRankMapper :
        Function<ServiceResult<HomeRunRankRecordVo>, ServiceResult<List<HomeRunRankVo>>> {

        override fun apply(t: ServiceResult<HomeRunRankRecordVo>): ServiceResult<List<HomeRunRankVo>> {
            return mapToHomeRunRanks(t)
        }

        private fun mapToHomeRunRanks(response: ServiceResult<HomeRunRankRecordVo>): ServiceResult<List<HomeRunRankVo>> {
            // On success a null data gives a null list through the safe call; on failure the
            // result is built from code and message alone, so the failure still reaches
            // subscribers as a value.
            return if (response.isSuccess) {
                ServiceResult(response.code, response.message, response.data?.records)
            } else {
                ServiceResult(response.code, response.message)
            }
        }

    }

    /**
     * Same unwrapping as HomeRunRankMapper, applied to notice pages.
     */
    private object NoticeMapper :
        Function<ServiceResult<NoticeVoAllVo>, ServiceResult<List<NoticeVo>>> {

        override fun apply(t: ServiceResult<NoticeVoAllVo>): ServiceResult<List<NoticeVo>> {
            return mapToNotices(t)
        }

        private fun mapToNotices(response: ServiceResult<NoticeVoAllVo>): ServiceResult<List<NoticeVo>> {
            return if (response.isSuccess) {
                ServiceResult(response.code, response.message, response.data?.records)
            } else {
                ServiceResult(response.code, response.message)
            }
        }

    }

    /**
     * Used for original run records; RunSchoolRecordMapper below does the identical unwrap for
     * school records.
     */
    private object RunRecordMapper :
        Function<ServiceResult<RunRecordAllVo>, ServiceResult<List<RunRecordVo>>> {

        override fun apply(t: ServiceResult<RunRecordAllVo>): ServiceResult<List<RunRecordVo>> {
            return mapToRunRecords(t)
        }

        private fun mapToRunRecords(response: ServiceResult<RunRecordAllVo>): ServiceResult<List<RunRecordVo>> {
            return if (response.isSuccess) {
                ServiceResult(response.code, response.message, response.data?.records)
            } else {
                ServiceResult(response.code, response.message)
            }
        }

    }

    /**
     * Kept as its own object so the school records call has its own mapper.
     */
    private object RunSchoolRecordMapper :
        Function<ServiceResult<RunRecordAllVo>, ServiceResult<List<RunRecordVo>>> {

        override fun apply(t: ServiceResult<RunRecordAllVo>): ServiceResult<List<RunRecordVo>> {
            return mapToRunSchoolRecords(t)
        }

        private fun mapToRunSchoolRecords(response: ServiceResult<RunRecordAllVo>): ServiceResult<List<RunRecordVo>> {
            return if (response.isSuccess) {
                ServiceResult(response.code, response.message, response.data?.records)
            } else {
                ServiceResult(response.code, response.message)
            }
        }

    }

}
