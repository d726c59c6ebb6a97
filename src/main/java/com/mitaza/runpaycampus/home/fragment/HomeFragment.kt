/*
 * Shows the home screen: a student's name and number, term running figures, a weekly-goal arc, a
 * notice line and three paged ranking lists. On view creation it binds the locally stored user
 * first, then subscribes to user, term-run and notice LiveData, then requests fresh data, so the
 * certification layout is in place before any result arrives. A cached certification value decides
 * which labels, views and figures are shown. Each term-run result is also written to RunPayStore,
 * so a later certification change can rebind the last figures without a new request.
 * Pull-to-refresh repeats the requests, and clicks open the certification, record and notice
 * screens.
 */
package com.mitaza.runpaycampus.home.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.NoticeVo
import com.dalvomex.business.runpay.vo.TermRunVo
import com.dalvomex.business.user.User
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.widget.CommonNavigator
import com.mitaza.runpaycampus.base.ui.widget.TabNavigatorAdapter
import com.mitaza.runpaycampus.base.ui.widget.ViewPagerHelper
import com.mitaza.runpaycampus.others.activity.H5Activity
import com.mitaza.runpaycampus.user.activity.IdentityCertifyActivity
import com.mitaza.runpaycampus.util.TimeUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 主页
 */
class HomeFragment : BaseFragment(), View.OnClickListener, TabNavigatorAdapter.OnItemSelectListener {

    companion object {
        private val TAG = HomeFragment::class.java.simpleName
        fun getTag(): String = TAG
        fun newInstance(): HomeFragment = HomeFragment()
    }

    private lateinit var userViewModel: UserViewModel
    private lateinit var runPayViewModel: RunPayViewModel

    // Last notice that loaded successfully; a tap on the notice line reads its titleContent.
    private var notice: NoticeVo? = null

    override fun getLayoutId(): Int = R.layout.fragment_home

    private var initialTab: Int = 0
    // Updated by onItemSelected and appended to the refresh message, so it must follow the pager's
    // selection.
    private var currentTab: Int = 0

    private var fragmentList: ArrayList<Fragment> = ArrayList(3)

    // Cached certification state, starting at 0. bindUser compares each incoming user against it
    // so the views are rebuilt only when the state changes; 1 selects the alternate layout and
    // figures.
    private var authentication:Int?= 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userViewModel = getViewModel(UserViewModel::class.java)
        runPayViewModel = getViewModel(RunPayViewModel::class.java)

        // Views must exist before loadLocalUser touches them, and the local user is bound before
        // observing so the first live value finds the cache already set.
        initViews()
        loadLocalUser()
        observeLiveData()
        loadData()
    }

    private fun observeLiveData() {
        userViewModel.userStateLiveData.observe(viewLifecycleOwner, Observer { user ->
            bindUser(user)
        })
        runPayViewModel.getTermRunResult().observe(viewLifecycleOwner, Observer { result ->
            home_refresh.finishRefresh()
            if (result.isSuccess && result.data != null) {
                bindRunData(result.data)
            }
        })
        runPayViewModel.getNoticeResult().observe(viewLifecycleOwner, Observer { result ->
            home_refresh.finishRefresh()
            if (result.isSuccess && result.data != null) {
                notice = result.data
                val content = result.data?.title
                // Notice visibility here depends only on whether the title is empty, not on the
                // certification state.
                tv_notice.visibility = if (!TextUtils.isEmpty(content)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                tv_notice.text = content
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViews() {

        tv_run_km.typeface = typeface
        tv_km.typeface = typeface
        tv_total_distance_num.typeface = typeface
        tv_valid_distance_num.typeface = typeface
        tv_run_days_num.typeface = typeface

        bindClicks()
        initTabs()
        home_refresh.setEnableLoadMore(false)
        home_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                loadData()
                // Posts "1002" followed by the tab index, e.g. "10021" while the second tab is
                // selected, to whoever listens on this key.
                LiveDataBus.instance
                        .with("key_live_data_string", String::class.java).value =
                        "1002" + currentTab
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_go_certify,
            R.id.tv_un_certify -> IdentityCertifyActivity.start(context!!)
            R.id.tv_detail_record -> AppRouter.openRecord(context!!)
            R.id.tv_notice -> {
                // Nothing opens when the notice or its titleContent is null or empty, which also
                // keeps the forced unwraps below from failing.
                if (TextUtils.isEmpty(notice?.titleContent)) return
                H5Activity.start(
                        context!!, notice!!.titleContent!!,
                        3, getString(R.string.str_notice)
                )
            }
        }
    }

    private fun bindUser(user: User?) {
        if (user == null) return

        tv_name.text = user.studentName
        tv_id.text = user.studentNumber

        val status = user.authentication
        //已经同步了状态没有才会进行更新
        if (authentication != status) {
            authentication = status ?: 0
            // This may zero the figures when the state is 1, so the stored term data is rebound
            // afterwards to fill them again for the new state.
            updateCertifyState(authentication)
            // Figures already bound were picked for the previous state.
            RunPayStore.instance.termRunVo?.let { bindRunData(it) }
            return
        }
    }

    private fun loadLocalUser() {
        //这里需要先加载本地用户,以同步用户状态
        val localUser = UserStore.instance.currentUser()
        bindUser(localUser)

        //更新一次认证状态
        authentication = localUser?.authentication ?: 0
        updateCertifyState(authentication)
    }

    private fun bindRunData(vo: TermRunVo?) {
        // Stored even when null, so a later certification change rebinds exactly what was last
        // received.
        RunPayStore.instance.termRunVo = vo
        RunPayStore.instance.termRunLiveData.value = vo

        if (vo != null) {
            // With authentication 1 the three figures become original total mileage, running time
            // formatted by TimeUtils, and calories. Any other state shows total mileage, effective
            // range and number of days.
            tv_total_distance_num.text = if (authentication != 1) {
                vo.totalMileage ?: "0"
            } else {
                vo.originaltotalMileage?:"0"
            }
            tv_valid_distance_num.text = if (authentication != 1){
                vo.effectiveRange ?: "0"
            }else {
                TimeUtils.formatDuration(vo.running_time?.toLong() ?: 0L) ?: "0"
            }
            tv_run_days_num.text =
                    if (authentication != 1) vo.numberDays ?: "0" else vo.calorie?:"0"

            tv_run_km.text = vo.completed ?: "0"
            // Decimal strings are scaled by 100 so two decimal places survive the integer
            // progress, e.g. goal "5.5" and completed "2.3" give max 550 and progress 230.
            val weekCount = ((vo.weeklyGoals?.toDouble() ?: 0.0) * 100).toInt()
            val finishCount = ((vo.completed?.toDouble() ?: 0.0) * 100).toInt()
            updateWeekGoal(weekCount, finishCount, vo.weeklyGoals ?: "0")
        }
    }

    // Resets every figure and gives the arc a max of 10 with no progress.
    private fun showEmptyStats() {
        tv_run_km.text = "0"
        updateWeekGoal(10, 0, "0")
        tv_total_distance_num.text = "0"
        tv_valid_distance_num.text = "0"
        tv_run_days_num.text = "0"
    }

    private fun loadData() {
        //如果本地没有用户,则重新获取用户信息
        if (UserStore.instance.currentUser() == null) {
            // Loading still proceeds while the user info is fetched again.
            userViewModel.refreshAccountInfo()
        }
        runPayViewModel.loadTermRun()
        runPayViewModel.loadNotice()
    }

    //更新周跑动里程目标进度
    private fun updateWeekGoal(maxCount: Int, finishCount: Int, text: String) {
        // A goal of zero or less falls back to 10, e.g. a null weeklyGoals becomes 0 and the arc
        // max becomes 10.
        arcProgress.max = if (maxCount > 0) maxCount else 10
        arcProgress.showAnim = true //显示一下动画
        arcProgress.progress = finishCount
        arcProgress.bottomText = String.format(getString(R.string.str_run_week_target_km), text)
    }

    private fun initTabs() {
        fragmentList.clear()
        // Each page's position in this list is its pager index; the adapter count comes from this
        // list, not from the title array.
        fragmentList.add(RunRankListFragment.newInstance(0))
        fragmentList.add(RunRankListFragment.newInstance(1))
        fragmentList.add(RunRankListFragment.newInstance(2))

        val titles = resources.getStringArray(R.array.home_titles)
        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = false
        val adapter = TabNavigatorAdapter(
                context!!,
                titles.asList(),
                20.0f,
                2.0f,
                14.0f,
                bold = true
        )
        adapter.setOnItemSelectListener(this)
        navigator.adapter = adapter
        magic_indicator_id.navigator = navigator
        ViewPagerHelper.bind(magic_indicator_id, vp_id)

        // Keeps every tab page alive, so switching tabs does not recreate the ranking fragments.
        vp_id.offscreenPageLimit = titles.size
        // With this behavior only the visible page reaches the resumed state.
        vp_id.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }
        }
        // Moves the pager to the start tab and records it in currentTab.
        onItemSelected(initialTab)
    }

    override fun onItemSelected(pos: Int) {
        vp_id.currentItem = pos
        currentTab = pos
    }

    /**
     * 绑定监听事件
     */
    private fun bindClicks() {
        tv_un_certify.setOnClickListener(this)
        tv_go_certify.setOnClickListener(this)
        tv_notice.setOnClickListener(this)
        tv_detail_record.setOnClickListener(this)
    }

    //更新认证相关视图状态
    private fun updateCertifyState(certifyState: Int?) {
        // Any state other than 1, including null, counts here as not certified.
        val unCertified = certifyState != 1
        // State 1 shows tv_un_certify and the empty view, and hides the name, id, notice, weekly
        // title and bottom line. Other states do the reverse.
        tv_un_certify.visibility = if (unCertified) View.GONE else View.VISIBLE
        lin_empty_view.visibility = if (unCertified) View.GONE else View.VISIBLE

        tv_name.visibility = if (unCertified) View.VISIBLE else View.GONE
        tv_id.visibility = if (unCertified) View.VISIBLE else View.GONE

        tv_notice.visibility = if (unCertified) {
            // The notice line is shown only if it already holds text, so a notice that loaded
            // earlier reappears after a state change.
            if (tv_notice.text.toString() != "") {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else View.GONE
        tv_week_list_title.visibility = if (unCertified) View.VISIBLE else View.GONE
        line_bottom.visibility = if (unCertified) View.VISIBLE else View.GONE
        tv_week_data.text = getString(if (unCertified) R.string.str_current_term_data else R.string.str_grand_total_data)
        tv_valid_distance.text =
            getString(if (unCertified) R.string.str_valid_distance else R.string.str_run_time)
        tv_run_days.text = getString(if (unCertified) R.string.str_run_days else R.string.str_kcal)

        if (!unCertified) {
            // For state 1 the figures are cleared. bindUser rebinds stored term data right after
            // this call.
            showEmptyStats()
        }
    }

}
