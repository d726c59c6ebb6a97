/*
 * Supplies run-payment screen data as LiveData fed by RunPayRepository's Rx streams. One-shot
 * loaders (loadTermRun, loadNotice, loadStartRun, submitRun) post each outcome into a fixed
 * MutableLiveData. The ranking, notice and record lists are instead switchMap'd from trigger
 * LiveData, which the screen sets through the matching getter. Every subscription is added to the
 * inherited disposables, and failures become a ServiceResult carrying a code and the throwable's
 * message, so observers see success and failure on the same stream.
 */
package com.dalvomex.business.runpay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dalvomex.business.BaseViewModel
import com.dalvomex.business.runpay.repository.RunPayRepository
import com.dalvomex.business.runpay.api.RunPayApi
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.dalvomex.business.runpay.vo.NoticeVo
import com.dalvomex.business.runpay.vo.RunRecordVo
import com.dalvomex.business.runpay.vo.StartRunVo
import com.dalvomex.business.runpay.vo.TermRunVo
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.net.ErrorThrowable
import io.reactivex.functions.Consumer

class RunPayViewModel constructor(private val runPayRepository: RunPayRepository) : BaseViewModel() {

    private val termRunResult = MutableLiveData<ServiceResult<TermRunVo>>()
    private val noticeResult = MutableLiveData<ServiceResult<NoticeVo>>()

    /**
     * Each value set here starts a ranking fetch in homeRunRanks, passing its type and pageNum
     * straight to fetchHomeRunRank.
     */
    private val requestParam = MutableLiveData<RunPayApi.RequestItemParam>()

    //跑步学期排行榜
    private val homeRunRanks: LiveData<ServiceResult<List<HomeRunRankVo>>> = Transformations.switchMap(requestParam) { param ->
        val data = MutableLiveData<ServiceResult<List<HomeRunRankVo>>>()
        // Each new param builds a fresh holder. switchMap stops forwarding the previous holder, so
        // a late response for an earlier param is dropped rather than overwriting the newer one,
        // although that earlier subscription is not disposed here.
        disposables.add(runPayRepository.fetchHomeRunRank(param.type, param.pageNum).subscribe(Consumer {
            data.value = it
        }, Consumer {
            it?.printStackTrace()
            // An ErrorThrowable keeps its own code. Any other failure, for example an IOException,
            // gets code 0.
            val error = ServiceResult<List<HomeRunRankVo>>(if (it is ErrorThrowable) it.code else 0, it.message)
            data.value = error
        }))
        data
    }

    /**
     * Each page number set here triggers fetchNoticeList for that page.
     */
    private val noticePage = MutableLiveData<Int>()

    //校跑通知
    private val notices: LiveData<ServiceResult<List<NoticeVo>>> = Transformations.switchMap(noticePage) { integer ->
        val data = MutableLiveData<ServiceResult<List<NoticeVo>>>()
        // Same pattern as the ranking list: one holder per page, so only the newest page's
        // response reaches observers.
        disposables.add(runPayRepository.fetchNoticeList(integer).subscribe(Consumer {
            data.value = it
        }, Consumer {
            it?.printStackTrace()
            val error = ServiceResult<List<NoticeVo>>(if (it is ErrorThrowable) it.code else 0, it.message)
            data.value = error
        }))
        data
    }

    /**
     * Drives fetchRunSchoolRecords. originalRecordPage drives fetchRunOriginalRecords instead, so
     * the two RunRecordVo lists page independently on separate streams.
     */
    private val recordPage = MutableLiveData<Int>()

    //跑步记录（校跑记录）
    private val records: LiveData<ServiceResult<List<RunRecordVo>>> = Transformations.switchMap(recordPage) { integer ->
        val data = MutableLiveData<ServiceResult<List<RunRecordVo>>>()
        disposables.add(runPayRepository.fetchRunSchoolRecords(integer).subscribe(Consumer {
            data.value = it
        }, Consumer {
            it?.printStackTrace()
            val error = ServiceResult<List<RunRecordVo>>(if (it is ErrorThrowable) it.code else 0, it.message)
            data.value = error
        }))
        data
    }

    private val originalRecordPage = MutableLiveData<Int>()

    //跑步记录（原路返回记录）
    private val originalRecords: LiveData<ServiceResult<List<RunRecordVo>>> = Transformations.switchMap(originalRecordPage) { integer ->
        val data = MutableLiveData<ServiceResult<List<RunRecordVo>>>()
        disposables.add(runPayRepository.fetchRunOriginalRecords(integer).subscribe(Consumer {
            data.value = it
        }, Consumer {
            it?.printStackTrace()
            val error = ServiceResult<List<RunRecordVo>>(if (it is ErrorThrowable) it.code else 0, it.message)
            data.value = error
        }))
        data
    }

    private val startRunResult = MutableLiveData<ServiceResult<StartRunVo>>()

    private val submitResult = MutableLiveData<ServiceResult<Any>>()

    /**
     * Only loadTermRun writes to this in this class.
     */
    fun getTermRunResult(): MutableLiveData<ServiceResult<TermRunVo>> {
        return termRunResult
    }

    /**
     * 获取学期跑步信息
     */
    fun loadTermRun() {
        // Unlike the list streams, any failure here is reported with code 0, even when it is an
        // ErrorThrowable.
        disposables.add(runPayRepository.fetchHomeTermRun().subscribe(Consumer {
            termRunResult.value = it
        }, Consumer {
            it.printStackTrace()
            termRunResult.value = ServiceResult(0, it?.message)
        }))
    }

    fun getNoticeResult(): MutableLiveData<ServiceResult<NoticeVo>> {
        return noticeResult
    }

    /**
     * 获取校跑首页通知数据
     */
    fun loadNotice() {

        // Each call adds a new subscription without dropping earlier ones, so if calls overlap,
        // the response that arrives last sets noticeResult.
        disposables.add(runPayRepository.fetchHomeNotice().subscribe(Consumer {
            noticeResult.value = it
        }, Consumer {
            it.printStackTrace()
            noticeResult.value = ServiceResult(0, it?.message)
        }))
    }


    fun getRequestParam(): MutableLiveData<RunPayApi.RequestItemParam> {
        return requestParam
    }

    /**
     * Observing this without ever setting requestParam produces no emission, because no fetch runs
     * until a param arrives.
     */
    fun getHomeRunRanks() = homeRunRanks

    fun getNoticePage(): MutableLiveData<Int> {
        return noticePage
    }

    fun getNotices() = notices

    fun getRecordPage(): MutableLiveData<Int> {
        return recordPage
    }

    fun getRecords() = records

    fun getOriginalRecordPage(): MutableLiveData<Int> {
        return originalRecordPage
    }

    fun getOriginalRecords() = originalRecords


    fun getStartRunResult(): MutableLiveData<ServiceResult<StartRunVo>> {
        return startRunResult
    }

    /**
     * The outcome lands in startRunResult. Failures get code 0 and the throwable's message.
     */
    fun loadStartRun() {
        disposables.add(runPayRepository.startRun().subscribe(Consumer {
            startRunResult.value = it
        }, Consumer {
            it.printStackTrace()
            startRunResult.value = ServiceResult(0, it?.message)
        }))
    }

    fun getSubmitResult(): MutableLiveData<ServiceResult<Any>> {
        return submitResult
    }

    /**
     * All arguments go unchanged to endRun. The success or error outcome goes to submitResult,
     * with code 0 on any failure.
     */
    fun submitRun(gps_location: List<Map<String, Any>>,
                  average_speed: String,
                  runMk: String,
                  calorie: String,
                  duration: Long,
                  count: Int,
                  runId: String) {
        disposables.add(runPayRepository.endRun(gps_location, average_speed, runMk, calorie, duration, count, runId).subscribe(Consumer {
            submitResult.value = it
        }, Consumer {
            it.printStackTrace()
            submitResult.value = ServiceResult(0, it?.message)
        }))

    }
}
