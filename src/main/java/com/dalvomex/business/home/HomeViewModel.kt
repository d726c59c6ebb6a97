/*
 * Exposes home-screen data to the UI as LiveData built from request inputs. Setting mainTrigger,
 * itemParam or attentionTrigger makes Transformations.switchMap call a HomeRepository loader, add
 * the Rx subscription to the inherited disposables and write the outcome into a fresh
 * MutableLiveData. switchMap runs only while its output is observed and forwards only the newest
 * inner LiveData, so an older request's result stops reaching observers. Failures become
 * ServiceResult values rather than exceptions.
 */
package com.dalvomex.business.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dalvomex.business.BaseViewModel
import com.dalvomex.business.home.api.HomeApi
import com.dalvomex.business.home.repository.HomeRepository
import com.dalvomex.business.home.vo.AppVersionVo
import com.dalvomex.business.home.vo.AssistWaitVo
import com.dalvomex.business.home.vo.HomeItemVo
import com.dalvomex.business.home.vo.HomeTagVo
import com.dalvomex.business.home.vo.MainVo
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.net.ErrorThrowable

/**
 * Description: 首页
 */
class HomeViewModel(private val homeRepository: HomeRepository) : BaseViewModel() {

    /**
     * Holds the page number for the main feed; each value set here starts a new loadMainData
     * request through mainResult.
     */
    private val mainTrigger = MutableLiveData<Int>()

    private val mainResult: LiveData<ServiceResult<List<MainVo>>> = Transformations.switchMap(mainTrigger) {
        val liveData = MutableLiveData<ServiceResult<List<MainVo>>>()
        disposables.add(
            homeRepository.loadMainData(it)
                .subscribe(
                    { result -> liveData.setValue(result) },
                    { throwable ->
                        liveData.setValue(ServiceResult.error(throwable.message))
                        throwable?.printStackTrace()
                    }))
        liveData
    }

    /**
     * Unlike the switchMap results, this holder starts no request by itself; a value appears only
     * when set directly, and its element type allows null.
     */
    private val tagsResult = MutableLiveData<ServiceResult<List<HomeTagVo>>?>()

    /**
     * Carries type and pageNum together, so changing either one means setting a whole new
     * RequestItemParam to refetch.
     */
    private val itemParam = MutableLiveData<HomeApi.RequestItemParam>()

    private val itemResult: LiveData<ServiceResult<List<HomeItemVo>>> = Transformations.switchMap(
        itemParam
    ) {
        val liveData = MutableLiveData<ServiceResult<List<HomeItemVo>>>()
        disposables.add(
            homeRepository
                .loadHomeItems(it.type, it.pageNum)
                .subscribe(
                    { result -> liveData.setValue(result) },
                    { throwable ->
                        throwable?.printStackTrace()
                        // The code comes from the failure when it is an ErrorThrowable, so one
                        // with code 401 yields ServiceResult(401, message), while any other
                        // Throwable yields code 0.
                        liveData.setValue(
                            ServiceResult(
                                if (throwable is ErrorThrowable) throwable.code else 0,
                                throwable.message
                            )
                        )
                    })
        )
        liveData
    }

    private val attentionTrigger = MutableLiveData<Int>()

    private val attentionResult: LiveData<ServiceResult<List<HomeItemVo>>> =
        Transformations.switchMap(attentionTrigger) {
            val liveData = MutableLiveData<ServiceResult<List<HomeItemVo>>>()
            disposables.add(
                homeRepository
                    .loadAttentionItems(it)
                    .subscribe(
                        { result -> liveData.setValue(result) },
                        { throwable ->
                            throwable?.printStackTrace()
                            liveData.setValue(
                                ServiceResult(
                                    if (throwable is ErrorThrowable) throwable.code else 0,
                                    throwable.message
                                )
                            )
                        })
            )
            liveData
        }

    /**
     * Plain holders with no switchMap: observers see a value only after something sets them
     * directly.
     */
    private val appVersionResult = MutableLiveData<ServiceResult<AppVersionVo>>()

    private val assistWaitResult = MutableLiveData<ServiceResult<AssistWaitVo>>()
}
