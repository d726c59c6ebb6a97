/*
 * Shows one ranking list, chosen by rankType, as a paged list with pull-to-refresh and load-more.
 * To request a page, setPageParam writes a new (rankType, page) value into the view model's
 * request-param LiveData. The getHomeRunRanks observer reads the page number back from that same
 * param, so page 1 replaces the list and later pages append to it. A LiveDataBus string channel
 * can also force a reload of page 1. The view model must be fetched and the observers attached
 * before the first setPageParam(true).
 */
package com.mitaza.runpaycampus.home.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.velrovo.utilscore.utils.CollectionUtils
import cn.velrovo.utilscore.utils.DensityUtils
import cn.velrovo.utilscore.utils.NetworkUtils
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.api.RunPayApi
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.home.adapter.RunHomeWeekRankAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_run_rank_list.*

/**
 * 排行榜内容
 */
class RunRankListFragment : BaseFragment() {

    // Assigned in onViewCreated before any observer or setPageParam call uses it.
    private lateinit var runPayViewModel: RunPayViewModel

    private var adapter: RunHomeWeekRankAdapter? = null

    // Read from the "type" argument, and 0 if absent. It is sent with every request and forms part
    // of the bus refresh key.
    private var rankType = 0 // 排行榜类型

    companion object {
        private val TAG: String = RunRankListFragment::class.java.simpleName

        /**
         * Stores rankType under "type", the key that onViewCreated reads back.
         */
        fun newInstance(rankType: Int): RunRankListFragment {
            val args = Bundle()
            args.putInt("type", rankType)
            val fragment = RunRankListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View?) {
        // Status container that the show*Status calls inherited from BaseFragment draw into.
        mStatusView = view?.findViewById(R.id.frame_empty_view)
        setEmptyViewClickable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        arguments?.also {
            rankType = it.getInt("type", 0)
        }
        setupRecyclerView()
        observeData()

        setPageParam(true)// 每次打开获取最新数据
        swipe_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {// 刷新接口
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // When offline, a pull-to-refresh shows the no-network status instead of sending a
                // request.
                if (NetworkUtils.isNetworkConnected(activity)) {
                    setPageParam(true)
                } else {
                    setViewVisibility(true)
                    showNoNetworkStatus()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                setPageParam(false)
            }
        })
    }

    /**
     * 观察者
     */
    private fun observeData() {
        LiveDataBus.instance.channel("key_live_data_string", String::class.java).observe(viewLifecycleOwner, Observer<String> { value ->
            if (value == "1002$rankType") {// 如果是本榜
                setPageParam(true)
            }
        })
        runPayViewModel.getHomeRunRanks().observe(viewLifecycleOwner, Observer<ServiceResult<List<HomeRunRankVo>>> { result ->
            val param = runPayViewModel.getRequestParam()
            // The page comes from the current request param, and a missing param or pageNum counts
            // as page 1.
            val page = param?.value?.pageNum ?: 1
            if (result != null && result.isSuccess) {// 成功
                if (CollectionUtils.isEmpty(result.data)) {// 没有数据
                    finishRefreshing(page)
                } else {
                    if (page == 1) {
                        swipe_refresh?.finishRefresh()
                        // Clears any earlier end-of-list flag, so load-more works again after a
                        // fresh first page.
                        swipe_refresh?.setNoMoreData(false)
                        setViewVisibility(false)
                        showContentStatus()
                        adapter?.setList(result.data!!)
                    } else {
                        swipe_refresh?.finishLoadMore()
                        adapter?.addData(result.data!!)
                    }
                }
            } else {// 失败
                // A first-page failure replaces the list with the error status; a later-page
                // failure only stops the load-more spinner and keeps the rows already loaded.
                if (page == 1) {// 第一页
                    setViewVisibility(true)
                    swipe_refresh?.finishRefresh()
                    showErrorStatus()
                } else {
                    swipe_refresh?.finishLoadMore()
                }
            }
        })
    }

    /**
     * 榜单没有数据时的处理
     * @param page 当前页码
     */
    private fun finishRefreshing(page: Int) {
        // An empty first page also hides me_rank_view and shows the empty status, while an empty
        // later page marks the end of the list.
        if (page == 1) {// 第一页
            me_rank_view.visibility = View.GONE
            swipe_refresh?.finishRefresh()
            setViewVisibility(true)
            showEmptyStatus()
        } else {
            swipe_refresh?.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * 初始化排行榜列表
     */
    private fun setupRecyclerView() {
        adapter = RunHomeWeekRankAdapter()
        // The 40dp bottom padding, together with clipToPadding set to false, lets the last rows
        // scroll clear of any overlay at the bottom.
        recycler_view.setPadding(0, 0, 0, DensityUtils.dp2px(context, 40f))
        recycler_view.clipChildren = false
        recycler_view.clipToPadding = false
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
    }

    override fun onRetry() {
        super.onRetry()
        showLoadingStatus()
        setPageParam(true)
    }

    override fun onNetworkReconnected() {
        super.onNetworkReconnected()
        // Reloads only while a status view is showing, so a visible list is left as it is.
        if (isStatusViewVisible) {
            showLoadingStatus()
            setPageParam(true)
        }
    }

    /**
     * 设置请求参数
     * @param refresh true 刷新 false 加载更多
     */
    private fun setPageParam(refresh: Boolean) {
        runPayViewModel.getRequestParam()?.also {
            // Refresh always asks for page 1; otherwise it asks for the current pageNum plus 1 (2
            // becomes 3), and a null pageNum stays null. Nothing happens if getRequestParam
            // returns null.
            it.value = RunPayApi.RequestItemParam(rankType, if (refresh) 1 else it.value?.pageNum?.plus(1))
        }
    }

    /**
     * 设置视图的可见性
     */
    private fun setViewVisibility(visibility: Boolean) {
        // true shows the status scroll_view in place of the list, and false does the reverse.
        swipe_refresh.visibility = if (visibility) View.GONE else View.VISIBLE
        scroll_view.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_run_rank_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
