/*
 * Shows a pull-to-refresh, paged list of notices and opens a notice's titleContent in H5Activity
 * when it is tapped. The fragment never fetches directly. It writes a page number into the
 * RunPayViewModel notice-page LiveData and observes the notice-result LiveData. The observer reads
 * that same page number back to decide two things: whether a result replaces the list (page 1) or
 * is appended (later pages), and which refresh or load-more state to end.
 */
package com.mitaza.runpaycampus.home.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.velrovo.utilscore.utils.CollectionUtils
import cn.velrovo.utilscore.utils.DensityUtils
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.NoticeVo
import com.dalvomex.common.common.ServiceResult
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.decoration.DividerItemDecoration
import com.mitaza.runpaycampus.home.adapter.NoticeAdapter
import com.mitaza.runpaycampus.others.activity.H5Activity
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.common_smart_refresh_recycler_view.*

class NoticeFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.common_smart_refresh_recycler_view

    override fun initView(view: View?) {
        emptyView = view?.findViewById(R.id.tv_empty)
        setEmptyViewClickable()
    }

    private lateinit var runPayViewModel: RunPayViewModel
    private var adapter: NoticeAdapter? = null

    companion object{
        private val TAG = NoticeFragment::class.java.simpleName

        /**
         * Exposes the simple class name, such as "NoticeFragment", as a tag for callers.
         */
        val instanceTag :String
            get() = TAG

        fun newInstance() : NoticeFragment{
            return NoticeFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        initRecyclerView()
        observeNoticeList()
        // Writing page 1 here is the first request. Pull-down resets the page to 1, and pull-up
        // advances it by one.
        updatePageNum(true)
        swipe_refresh.setOnRefreshListener(OnRefreshListener { updatePageNum(true) }) // 请参考OnRefreshListener
        swipe_refresh.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { updatePageNum(false) })
    }

    private fun observeNoticeList() {
        runPayViewModel.getNotices().observe(viewLifecycleOwner, Observer<ServiceResult<List<NoticeVo>>> { result ->
            val noticePageNum = runPayViewModel.getNoticePage().value?:1 // 记录的页数
            // A missing page value counts as page 1, so the result is handled as a refresh.
            if (result.isSuccess) {
                val isEmptyData = CollectionUtils.isEmpty(result.data)
                if (isEmptyData) {
                    // An empty first page means there are no notices at all, while an empty later
                    // page marks the end of the list.
                    if (noticePageNum == 1) {
                        swipe_refresh.finishRefresh()// 刷新完成
                        showEmptyView()
                    } else {
                        swipe_refresh.finishLoadMoreWithNoMoreData()// 没有更多数据
                    }

                } else {
                    if (noticePageNum == 1) {
                        swipe_refresh.finishRefresh()// 刷新完成
                        // Clears any earlier no-more-data state so pull-up works again after a
                        // refresh.
                        swipe_refresh.setNoMoreData(false) // 可以加载更多
                        hideEmptyView()
                        // Page 1 replaces the whole list, and later pages are appended below it.
                        adapter?.setList(result.data!!)
                    } else {
                        swipe_refresh.finishLoadMore()// 加载更多完成
                        adapter?.addData(result.data!!)
                    }
                }
            } else {

                // A failed first page shows the error view. A failed later page only ends the
                // load-more spinner and keeps the items already shown.
                if (noticePageNum == 1) {
                    swipe_refresh.finishRefresh()// 刷新完成
                    showErrorView()
                } else {
                    swipe_refresh.finishLoadMore()// 加载更多完成

                }
            }

        })
    }

    private fun initRecyclerView(){
        val layoutManager = LinearLayoutManager(activity)
        swipe_refresh.setBackgroundResource(R.color.color_f6f6f6)
        recycler_view.layoutManager = layoutManager
        // Items are separated by a divider of 10dp, converted to pixels, in the same color as the
        // background set above.
        recycler_view.addItemDecoration(DividerItemDecoration(context!!,layoutManager.orientation,DensityUtils.dp2px(context,10f),R.color.color_f6f6f6))
        adapter = NoticeAdapter()
        recycler_view.adapter = adapter
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position]
            val noticeVo = (item as? NoticeVo)
            // Notices without titleContent do nothing when tapped. Otherwise titleContent is
            // passed to H5Activity together with the notice title string.
            if (TextUtils.isEmpty(noticeVo?.titleContent)) {
                return@setOnItemClickListener
            }
            H5Activity.start(context!!, noticeVo?.titleContent!!, 3, getString(R.string.str_notice))
        }
    }

    /**
     * 重新加载
     */
    override fun onRetry() {
        super.onRetry()
        // The loading state replaces the error view while page 1 reloads.
        showLoadingStatus()
        // Page 1 makes the observer treat the reloaded result as a refresh.
        updatePageNum(true)
    }

    private fun updatePageNum(isRefresh: Boolean){
        // Refresh writes 1, and load-more adds one, so 2 becomes 3. If the value is null,
        // load-more writes null, which the observer reads as page 1.
        runPayViewModel.getNoticePage().value = if (isRefresh) 1  else runPayViewModel.getNoticePage().value?.let { it + 1 }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
