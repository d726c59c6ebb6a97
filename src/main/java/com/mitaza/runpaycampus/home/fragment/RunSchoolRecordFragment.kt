/*
 * Shows the user's run records as a paged list, under a header that summarises the term.
 * changePageNum writes the page number into the view model's record-page LiveData. The records
 * observer reads that number back, so page 1 replaces the list and later pages append to it. The
 * header is filled once from RunPayStore when the view is created. Observers are attached before
 * changePageNum() requests the first page.
 */
package com.mitaza.runpaycampus.home.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import cn.velrovo.utilscore.utils.CollectionUtils
import cn.velrovo.utilscore.logging.Logger
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.RunRecordVo
import com.dalvomex.common.common.ServiceResult
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.home.adapter.RunSchoolRecordAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_running_record_list.*

class RunSchoolRecordFragment : BaseFragment() {

    // Created in setupRecycler, which runs before observeRecords can deliver data.
    private lateinit var mAdapter: RunSchoolRecordAdapter
    private lateinit var runPayViewModel: RunPayViewModel

    companion object {
        private val TAG = RunSchoolRecordFragment::class.java.simpleName

        fun newInstance(): RunSchoolRecordFragment = RunSchoolRecordFragment()
    }

    override fun initView(view: View?) {
        mStatusView = view?.findViewById(R.id.frame_empty_view)
        setEmptyViewClickable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        setupRecycler()
        // Bound only once, so a pull-to-refresh does not update the summary.
        bindTermSummary()
        swipe_refresh.setOnRefreshListener(object : OnRefreshListener {// 刷新接口
            override fun onRefresh(refreshLayout: RefreshLayout) {
                changePageNum()
            }
        })
        swipe_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                changePageNum(false)
            }
        })
        observeRecords()
        changePageNum()// 第一次进来加载第一页
    }

    private fun observeRecords() {
        runPayViewModel.getRecords().observe(viewLifecycleOwner, Observer<ServiceResult<List<RunRecordVo>>> {
            // A null page number is treated as page 1.
            val page = runPayViewModel.getRecordPage().value ?: 1
            if (it.isSuccess) {
                when (CollectionUtils.isEmpty(it.data)) {
                    true -> {// 没有数据
                        if (page == 1) {
                            swipe_refresh.finishRefresh()
                            showEmptyStatus()
                        } else {
                            swipe_refresh.finishLoadMoreWithNoMoreData()
                        }
                    }
                    false -> {// 列表有数据
                        if (page == 1) {
                            swipe_refresh.finishRefresh()
                            // Clears an earlier end-of-list flag so load-more works again after a
                            // fresh first page.
                            swipe_refresh.setNoMoreData(false)
                            showContentStatus()
                            mAdapter.setList(it.data!!)
                        } else {
                            swipe_refresh.finishLoadMore()
                            // Later pages are appended after the rows already shown.
                            mAdapter.addData(it.data!!)
                        }
                    }
                }
            } else {// 失败
                // Only a first-page failure shows the error status; a later-page failure keeps the
                // rows already loaded.
                if (page == 1) {
                    swipe_refresh.finishRefresh()
                    showErrorStatus()
                } else {
                    swipe_refresh.finishLoadMore()
                }
            }
        })
    }

    /**
     * 绑定学期概要
     */
    private fun bindTermSummary() {
        val summary = RunPayStore.instance.termRunVo
        // Without a stored summary, the text views keep their layout defaults; a null field shows
        // "0".
        if (summary != null) {
            tv_total_distance_num.text = summary.totalMileage ?: "0"
            tv_valid_distance_num.text = summary.effectiveRange ?: "0"
            tv_run_days_num.text = summary.numberDays ?: "0"
        }
    }

    /**
     * 点击监听器
     */
    private object ItemClickLogger : OnItemClickListener {

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val vo = adapter.data[position] as? RunRecordVo
            Logger.error("点击了$vo")
        }
    }

    /**
     * 设置跑步记录的列表
     */
    private fun setupRecycler() {
        recycler_view.layoutManager = LinearLayoutManager(activity)
        mAdapter = RunSchoolRecordAdapter()
        mAdapter.setOnItemClickListener(ItemClickLogger)
        recycler_view.adapter = mAdapter
    }

    override fun onRetry() {
        super.onRetry()
        // Requests page 1 again without switching to a loading status first.
        changePageNum()
    }

    /**
     * 设置页码
     * @param refresh true 刷新 false 加载更多
     */
    private fun changePageNum(refresh: Boolean = true) {
        // Refresh sets page 1; load-more adds one (3 becomes 4), and a null page stays null.
        runPayViewModel.getRecordPage().value = if (refresh) 1 else runPayViewModel.getRecordPage().value?.plus(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_running_record_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
