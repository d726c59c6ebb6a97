/*
 * Shows the term's running totals above a pull-to-refresh, paged list of original run records. The
 * totals are read once from RunPayStore's termRunVo. The list writes a page number into the view
 * model's original-record page LiveData and observes the record-result LiveData. The observer
 * reads that page back to choose between replacing and appending. The adapter is lateinit, so
 * initRecyclerView must run before any result is handled.
 */
package com.mitaza.runpaycampus.home.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.velrovo.utilscore.utils.CollectionUtils
import cn.velrovo.utilscore.logging.Logger
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.RunRecordVo
import com.dalvomex.common.common.ServiceResult
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.home.adapter.RunOriginalRecordAdapter
import com.mitaza.runpaycampus.util.TimeUtils
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_running_record_list.*

class RunOriginalRecordFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_running_record_list

    private lateinit var runPayViewModel: RunPayViewModel
    private lateinit var adapter:RunOriginalRecordAdapter

    override fun initView(view: View?) {
        emptyView = view?.findViewById(R.id.tv_empty)
        setEmptyViewClickable()
    }

    companion object {
        private val TAG = RunOriginalRecordFragment::class.java.simpleName

        fun newInstance(): RunOriginalRecordFragment {
            return RunOriginalRecordFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        initRecyclerView()
        showTotalStats()// 显示全部状态
        swipe_refresh.setOnRefreshListener(OnRefreshListener { updatePageNum(true) }) // 请参考OnRefreshListener
        swipe_refresh.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { updatePageNum(false) })
        observeRecords()
        // Writing page 1 is the first request, made after the observer is attached.
        updatePageNum(true)
    }

    private fun observeRecords(){
        runPayViewModel.getOriginalRecords().observe(viewLifecycleOwner, Observer<ServiceResult<List<RunRecordVo>>> { result->
            val recordPageNum = runPayViewModel.getOriginalRecordPage().value ?: 1 // 记录的页数
            // A missing page value counts as page 1, so the result is treated as a refresh.
            if (result.isSuccess) {
                val isEmptyData = CollectionUtils.isEmpty(result.data)
                if (isEmptyData) {
                    // An empty first page shows the empty view, and an empty later page marks the
                    // list as complete.
                    if (recordPageNum == 1) {
                        swipe_refresh.finishRefresh()// 刷新完成
                        showEmptyView()
                    } else {
                        swipe_refresh.finishLoadMoreWithNoMoreData()// 没有更多数据
                    }

                } else {
                    if (recordPageNum == 1) {
                        swipe_refresh.finishRefresh()// 刷新完成
                        // Re-enables pull-up after an earlier no-more-data state.
                        swipe_refresh.setNoMoreData(false) // 可以加载更多
                        hideEmptyView()
                        adapter.setList(result.data!!)
                    } else {
                        swipe_refresh.finishLoadMore()// 加载更多完成
                        adapter.addData(result.data!!)
                    }
                }
            } else {

                // On failure only page 1 switches to the error view. Later pages just stop the
                // load-more spinner and keep the loaded records.
                if (recordPageNum == 1) {
                    swipe_refresh.finishRefresh()// 刷新完成
                    showErrorView()
                } else {
                    swipe_refresh.finishLoadMore()// 加载更多完成
                }
            }

        })
    }

    // If termRunVo is null, the three stat views keep their layout text. Missing fields fall back
    // to "0", and running_time is formatted through TimeUtils.formatDuration.
    private fun showTotalStats() {
        val termRun = RunPayStore.instance.termRunVo
        if (termRun != null) {
            tv_total_distance_num.text = termRun.originaltotalMileage?:"0"
            tv_valid_distance_num.text = TimeUtils.formatDuration(termRun.running_time?.toLong()?:0L)
            tv_run_days_num.text = termRun.calorie?:"0"
        }
    }
    private fun initRecyclerView() {
        // The middle and right captions are reused for run time and calories, matching the values
        // showTotalStats writes into the views below them.
        tv_valid_distance.text = getString(R.string.str_run_time)
        tv_run_days.text = getString(R.string.str_kcal)
        recycler_view.layoutManager = LinearLayoutManager(activity)
        adapter = RunOriginalRecordAdapter()
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position]
            // Tapping a record only logs it.
            Logger.error("点击了${item as? RunRecordVo}")
        }
        recycler_view.adapter = adapter
    }

    /**
     * 重新加载
     */
    override fun onRetry() {
        super.onRetry()
        // Restarting at page 1 makes the observer treat the result as a refresh.
        updatePageNum(true)
    }

    private fun updatePageNum(isRefresh: Boolean){
        // Refresh writes 1, and load-more adds one, so 1 becomes 2. A null value stays null and is
        // read by the observer as page 1.
        runPayViewModel.getOriginalRecordPage().value = if (isRefresh) 1  else runPayViewModel.getOriginalRecordPage().value?.let { it + 1 }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
