/*
 * Fetches home-screen data from HomeApi and prepares it for the UI thread. Each loader reads the
 * current user id and ticket, issues one API call, subscribes on the IO scheduler and delivers on
 * the Android main thread, which lets callers set LiveData values directly. Only the main feed
 * passes through MainMapper, which reshapes one MainItemVo response into an ordered list of
 * sections.
 */
package com.dalvomex.business.home.repository

import io.reactivex.schedulers.Schedulers
import cn.velrovo.utilscore.utils.CollectionUtils
import com.dalvomex.business.home.api.HomeApi
import com.dalvomex.business.home.vo.HomeItemVo
import com.dalvomex.business.home.vo.MainItemVo
import com.dalvomex.business.home.vo.MainVo
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.common.ServiceResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Description: 首页数据仓库
 */
class HomeRepository(@JvmField val homeApi: HomeApi) {

    /**
     * Page size is fixed at 15 in all three loaders. User id and ticket are read from UserStore
     * on every call, so a change there applies from the next request on.
     */
    fun loadMainData(pageNum: Int?): Flowable<ServiceResult<List<MainVo>>> {
        val userId = UserStore.getInstance().getUserId()
        val ticket = UserStore.getInstance().getTicket()
        return homeApi.requestMainData(pageNum, 15, userId, ticket)
            .map(MainMapper(pageNum))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the API Single without mapping, so the server's ServiceResult reaches the caller
     * unchanged apart from threading.
     */
    fun loadHomeItems(type: Int?, pageNum: Int?): Single<ServiceResult<List<HomeItemVo>>> {
        val userId = UserStore.getInstance().getUserId()
        val ticket = UserStore.getInstance().getTicket()
        return homeApi.requestHomeData(type, pageNum, 15, userId, ticket)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadAttentionItems(pageNum: Int?): Single<ServiceResult<List<HomeItemVo>>> {
        val userId = UserStore.getInstance().getUserId()
        val ticket = UserStore.getInstance().getTicket()
        return homeApi.requestHomeAttentionData(pageNum, 15, userId, ticket)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Keeps pageNum so it can be attached to the NORMAL section; banner and notice sections carry
     * no page.
     */
    private class MainMapper constructor(private val pageNum: Int?) :
        Function<ServiceResult<MainItemVo>, ServiceResult<List<MainVo>>> {
        override fun apply(t: ServiceResult<MainItemVo>): ServiceResult<List<MainVo>> {
            return mapMainItems(t)
        }

        private fun mapMainItems(t: ServiceResult<MainItemVo>): ServiceResult<List<MainVo>> {
            // Sections are added in a fixed order, banner, notice, then NORMAL, and a section
            // whose list CollectionUtils reports empty is skipped: a response with banners and
            // taskPubVos but no awardTips gives a two-item list [BANNER, NORMAL].
            return if (t.isSuccess) {
                val list: ArrayList<MainVo> = ArrayList()
                //banner
                if (!CollectionUtils.isEmpty(t.data?.bannerVos)) {
                    list.add(MainVo(MainVo.BANNER, t.data?.bannerVos))
                }
                //公告
                if (!CollectionUtils.isEmpty(t.data?.awardTips)) {
                    list.add(MainVo(MainVo.MSG_NOTICE, null, t.data?.awardTips))
                }
                //首页悬赏帮
                if (!CollectionUtils.isEmpty(t.data?.taskPubVos)) {
                    list.add(
                        MainVo(
                            MainVo.NORMAL,
                            null, null,
                            t.data?.taskPubVos,
                            pageNum
                        )
                    )
                }
                // Success is reported even when all three sections are skipped, giving an empty
                // list; a failed response keeps its code and message and drops any data.
                ServiceResult.success(list)
            } else ServiceResult(t.code, t.message)
        }

    }

}
