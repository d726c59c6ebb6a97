/*
 * Exercises the main shell, home figures, rank lists, notices, run records, H5 pages, network
 * status and some base widgets under Robolectric, against the stub backend. Data is created on the
 * stub through the app's own view models: login, run, certify, and seed, which builds one shared
 * set of ranked accounts. Helpers read texts, visibility, recycler rows and status views, and pull
 * sends synthetic drags to refresh or load more. answer posts a ServiceResult straight into a
 * LiveData to reach empty or failed pages. Each test resets process singletons first and clears
 * Glide's tag flag afterwards.
 */
package com.mitaza.runpaycampus.home

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.*
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo.DetailedState
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.webkit.*
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.*
import androidx.lifecycle.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.velrovo.utilscore.widget.NetStatusView
import com.bumptech.glide.request.target.ViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalvomex.business.*
import com.dalvomex.business.runpay.*
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.dalvomex.business.source.NetWorkChangedLiveData
import com.dalvomex.business.source.NetworkChangedReceiver.NetWorkStatus
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.*
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.*
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.BaseLazyFragment
import com.mitaza.runpaycampus.base.ui.CustomViewPager
import com.mitaza.runpaycampus.base.ui.widget.ScaleTransitionPagerTitleView
import com.mitaza.runpaycampus.home.activity.*
import com.mitaza.runpaycampus.home.fragment.*
import com.mitaza.runpaycampus.home.widget.ArcProgressView
import com.mitaza.runpaycampus.others.JsBridge
import com.mitaza.runpaycampus.others.activity.*
import com.mitaza.runpaycampus.running.activity.RunStartActivity
import com.mitaza.runpaycampus.user.activity.*
import com.mitaza.runpaycampus.user.fragment.MeFragment
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.junit.*
import org.net.rxnet.RxNet
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }

        /**
         * seed sets this once the ranked accounts exist. Being static, it lasts across tests of
         * the class, and the stub server keeps its data too, so later seed calls return at once
         * even after freshProcess.
         */
        private var college: String? = null
        /**
         * This is the expected display name of seeded account i, zero-padded to four digits; for
         * example, 2 gives the name ending in 0002.
         */
        private fun name(i: Int) = "用户%04d".format(i)
    }

    // These are getters, not stored values, so each access returns the current application and the
    // current factory instance, which freshProcess drops between tests.
    private val app get() = RuntimeEnvironment.getApplication()
    private val factory get() = ViewModelFactory.getInstance(app)

    @Before
    fun fresh() = freshProcess()

    @After
    fun end() = endProcess()

    // Runs the tasks already due on the main looper without moving the clock forward; waitUntil is
    // used where time has to pass.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun texts(root: View, vararg ids: Int) = ids.map { text(root, it) }
    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()
    private fun h5(data: String, type: Int) = Intent(app, H5Activity::class.java).putExtra("data", data).putExtra("type", type).putExtra("text", "标题")
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    private fun started(a: Activity) = next(a).component?.className
    private fun Activity.root() = window.decorView
    // Flattens the view tree depth-first, root first and each parent before its children.
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Texts of the state a visible NetStatusView shows, or null when none shows. */
    private fun status(f: Fragment): String? {
        // Returns null when no NetStatusView is visible; singleOrNull also returns null when more
        // than one is visible.
        val s = views(f.requireView()).filterIsInstance<NetStatusView>().singleOrNull { it.visibility == View.VISIBLE } ?: return null
        // Exactly one state layout inside the status view must be visible; otherwise single throws
        // and the test fails.
        val state = (0 until s.childCount).map(s::getChildAt).single { it.visibility == View.VISIBLE }
        // An error state with a message and a retry label gives both texts joined by one space, as
        // the asserted strings such as "加载失败 点击重试" show.
        return views(state).filterIsInstance<TextView>().joinToString(" ") { it.text }
    }

    /** A finger drag: positive [dy] pulls down (refresh), negative pulls up (load more). */
    private fun pull(f: Fragment, dy: Float, id: Int = R.id.swipe_refresh) {
        // Every event uses one timestamp as both down time and event time, at x 50 and y 300 plus
        // the offset. With dy 1000, the moves land at y 350 and 1300, and the up event at 1300.
        val t = SystemClock.uptimeMillis()
        listOf(0 to 0f, 2 to dy / 20, 2 to dy, 1 to dy) // down, move, move, up
            .forEach { (a, d) -> f.requireView().findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(t, t, a, 50f, 300f + d, 0)) }
    }

    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    // This is the adapter's backing list, so appended pages and replaced data show up here at
    // once, before any layout.
    private fun rows(f: Fragment) = (list(f).adapter as BaseQuickAdapter<*, *>).data
    // Lays out pending changes first. It throws if row i is not bound at the moment, so scroll to
    // a far row before asking for it.
    private fun row(f: Fragment, i: Int): View { idle(); return list(f).findViewHolderForAdapterPosition(i)!!.itemView }
    private fun scroll(f: Fragment, i: Int) { list(f).scrollToPosition(i); idle() }
    // Searches the activity's fragments and one level of their children, which is where the pager
    // pages sit.
    private fun <T : Fragment> frag(a: FragmentActivity, c: Class<T>) =
        a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance(c)
    /** Destroys and recreates [f]'s view while the fragment stays, as on a return from the back stack. */
    private fun recreateView(f: Fragment) = f.parentFragmentManager.run {
        // commitNow runs each transaction at once, so the old view is destroyed before the new one
        // is created; idle then runs any work that was posted.
        beginTransaction().detach(f).commitNow(); beginTransaction().attach(f).commitNow(); idle()
    }
    // Each rank page has an int type argument; single fails if no page, or more than one, has that
    // type.
    private fun rank(a: FragmentActivity, type: Int) = frag(a, RunRankListFragment::class.java).single { it.requireArguments().getInt("type") == type }
    // With the fragment as owner, repeated calls return the same instance from that fragment's
    // ViewModelStore.
    private fun runPay(f: Fragment) = ViewModelProvider(f, factory).get(RunPayViewModel::class.java)

    /** Stands in for a server answer the stub cannot give (an empty or failed first page). */
    @Suppress("UNCHECKED_CAST")
    private fun answer(d: LiveData<*>, code: Int, data: List<Any?> = emptyList()) {
        (d as MutableLiveData<Any>).value = ServiceResult(code, "x", data)
    }

    // Creates a UserViewModel straight from the factory, so no screen owns it; observeForever is
    // used because there is no lifecycle owner here.
    private fun login(phone: String): UserViewModel {
        val u = factory.create(UserViewModel::class.java)
        var sent = false
        u.sendSmsCode(phone, 2).observeForever { sent = true }
        waitUntil { sent }
        u.loginBySms(phone, Backend.server.lastSmsCode(phone, 2))
        waitUntil { LoginStateCenter.get().value?.state == 101 }
        return u
    }

    // Waits for any result, then throws NullPointerException if the result holds no data, as a
    // failed request would.
    private fun <T> got(d: LiveData<ServiceResult<T>>): T {
        waitUntil { d.value != null }
        return d.value!!.data!!
    }

    // Status 2 is the one the records test expects to be left out of the valid distance: 15 runs
    // at 1.00 plus one at 2.50 give a total of 17.50 but a valid distance of 15.00.
    private fun run(km: String, status: Int = 1) {
        val r = factory.create(RunPayViewModel::class.java)
        r.loadStartRun()
        // got blocks until loadStartRun delivers a runId. Of the fixed values, 1200 appears as
        // 00:20:00 per run and 120 as 120.00 on the home header, so 16 runs show 05:20:00 and
        // 1920.00.
        r.submitRun(listOf(), "6.00", km, "120", 1200, status, got(r.getStartRunResult()).runId!!)
        waitUntil { r.getSubmitResult().value?.isSuccess == true }
    }

    /** Submits the certification form (first school, college, grade, class); returns the college name. */
    private fun certify(u: UserViewModel, name: String): String {
        // Each step takes the first item of the list before it: the school, then its colleges,
        // grades and classes, with got waiting for each list before the next load.
        u.loadSchools()
        val s = got(u.schools)[0].schoolId!!
        u.loadColleges(s)
        val c = got(u.colleges)[0]
        u.loadGrades(c.collegeId!!)
        val g = got(u.grades)[0].gradeId!!
        u.loadClasses(g)
        // The student number 20240001 is what the home header later shows, once the stub has
        // approved the review.
        u.addStudent(s, c.collegeId!!, g, got(u.classes)[0].classesId!!, name, "20240001")
        waitUntil { u.addStudentResult.value?.isSuccess == true }
        return c.collegeName!!
    }

    /** 16 ranked runners, even ones male; the top one (50 km) certified, with an avatar. */
    private fun seed() {
        // Returns early after the first run, because college stays set and the stub keeps the
        // accounts, so every test in this class shares the same set.
        if (college != null) return
        for (i in 1..16) {
            val u = login("1370000%04d".format(i))
            if (i == 16) {
                college = certify(u, "王强")
                // The avatar wait accepts any result, success or not.
                u.updateAvatar("avatar/wq.png"); waitUntil { u.avatarResult.value != null }
            }
            // Account i runs i km, except the sixteenth, which runs 50 and so ranks first;
            // accounts 15 and 14 follow at 15.00 and 14.00.
            run(if (i == 16) "50.00" else "$i.00")
            // Even indexes get "1" and odd ones "2"; the rank test expects even names on the page
            // with type 1 and odd names on the page with type 2.
            u.updateSex(if (i % 2 == 0) "1" else "2"); waitUntil { u.sexResult.value != null }
        }
    }

    @Test
    fun mainShellSwitchesTabsOpensRunStartAndExitsOnDoubleBack() {
        val main = launch(MainActivity::class.java).get()
        val bar = main.root()
        // The shadow records the last permission request MainActivity made on creation, without
        // granting it.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(READ_PHONE_STATE))
        val fm = main.supportFragmentManager
        val home = fm.findFragmentByTag(HomeFragment.getTag())!!
        click(bar, R.id.tv_me); idle()
        val me = fm.findFragmentByTag(MeFragment.TAG)!!
        assertTrue(me.isVisible && home.isHidden && bar.findViewById<View>(R.id.tv_me).isSelected)
        click(bar, R.id.tv_home); idle()
        assertSame(home, fm.findFragmentByTag(HomeFragment.getTag()))
        assertTrue(home.isVisible && me.isHidden)
        click(bar, R.id.tv_me); idle()
        // Posting 1001 on the shared int channel brings the home tab back even while the me tab is
        // showing.
        LiveDataBus.get().with("key_live_data_int", Int::class.java).value = 1001; idle()
        assertTrue(home.isVisible && me.isHidden && bar.findViewById<View>(R.id.tv_home).isSelected)

        click(bar, R.id.tv_paobu)
        val ask = shadowOf(main).lastRequestedPermission
        assertTrue(ask.requestedPermissions.contains(ACCESS_FINE_LOCATION))
        // An array of zeros reports every permission as granted, since PERMISSION_GRANTED is 0;
        // after that, the run button's flow starts RunStartActivity.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size)); idle()
        assertEquals(RunStartActivity::class.java.name, started(main))

        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(main.getString(R.string.str_again_click_exit_app), ShadowToast.getTextOfLatestToast())
        // A pause of more than two seconds makes the next press count as a first press again, so
        // it only shows the toast; the press right after it, inside the window, finishes the
        // activity.
        Thread.sleep(2100); back()
        assertFalse(main.isFinishing)
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainShellOpensLoginOnLogoutCancelledAccountAndInvalidLogin() {
        // Each case launches its own MainActivity and destroys it at the end, before the next case
        // launches.
        for (case in 0..2) {
            val c = launch(MainActivity::class.java)
            val main = c.get()
            when (case) {
                0 -> main.getViewModel(UserViewModel::class.java).clearUserData() // forced logout: 108
                1 -> { login("13600000111"); main.getViewModel(UserViewModel::class.java).closeAccount() } // 111
                else -> { login("13600000112"); LiveDataBus.get().with("key_live_data_int", Int::class.java).value = 9000 }
            }
            // All three cases end with the activity finishing after it has started LoginActivity.
            waitUntil { main.isFinishing }
            assertEquals(LoginActivity::class.java.name, started(main))
            if (case == 2) assertEquals(main.getString(R.string.login_invalid), ShadowToast.getTextOfLatestToast())
            if (case == 2) waitUntil { UserStore.get().accountInfo == null } // the invalid session is cleared
            c.destroy()
        }
    }

    @Test
    fun homeShowsFiguresByCertificationRefreshesAndOpensLinks() {
        val u = login("13500000002")
        run("30.00")
        UserStore.get().clear(); RxNet.get().setToken(null) // a cold start: memory gone, the account stays in Room
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { text(splash.root(), R.id.tv_remain_time) == "3跳过" }
        click(splash.root(), R.id.tv_remain_time)
        val main = follow(splash, MainActivity::class.java)
        val hf = main.supportFragmentManager.findFragmentByTag(HomeFragment.getTag())!!
        val home = hf.requireView()
        // The test waits for both the distance and the notice text before reading the header.
        waitUntil { text(home, R.id.tv_run_km) == "30.00" && text(home, R.id.tv_notice) != "" }
        // Before certification the header shows cumulative figures for one 30 km run: 30.00 km,
        // 1200 s shown as 00:20:00, and 120.00 under the calorie label.
        assertEquals(listOf("30.00", "00:20:00", "120.00", "累计数据", "跑步时长", "消耗(千卡)", "雨天暂停户外跑步"),
            texts(home, R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num,
                R.id.tv_week_data, R.id.tv_valid_distance, R.id.tv_run_days, R.id.tv_notice))
        assertTrue(shown(home, R.id.tv_un_certify) && shown(home, R.id.lin_empty_view) && !shown(home, R.id.tv_name))
        val arc = home.findViewById<ArcProgressView>(R.id.arcProgress)
        // The weekly arc is scaled by 100: the 10 km goal gives a max of 1000, and 30 km gives a
        // progress of 3000, which is above max.
        assertEquals(listOf(1000, 3000, "本周目标10km"), listOf(arc.max, arc.progress, arc.bottomText))

        click(home, R.id.tv_notice)
        val h5 = next(main)
        assertEquals(listOf(H5Activity::class.java.name, "<p>遇雨天请暂停户外跑步，注意安全。</p>", 3, "公告"),
            listOf(h5.component?.className, h5.getStringExtra("data"), h5.getIntExtra("type", 0), h5.getStringExtra("text")))
        click(home, R.id.tv_detail_record)
        assertEquals(RunningRecordActivity::class.java.name, started(main))
        // Both the certify button and the uncertified badge open IdentityCertifyActivity; started
        // takes each intent, so the second check sees only its own click.
        for (id in listOf(R.id.tv_go_certify, R.id.tv_un_certify)) {
            click(home, id)
            assertEquals(IdentityCertifyActivity::class.java.name, started(main))
        }

        certify(u, "李明")
        // The stub approves the pending certification for this phone and reports true.
        assertTrue(Backend.server.reviewStudent("13500000002", true))
        run("2.00")
        u.refreshAccountInfo()
        // After the account refresh, the header switches from cumulative labels to term labels.
        waitUntil { text(home, R.id.tv_week_data) == "本学期数据" }
        pull(hf, 1000f, R.id.home_refresh)
        // 30.00 plus 2.00 gives 32.00 after the pull-to-refresh on the home scroll view.
        waitUntil { text(home, R.id.tv_run_km) == "32.00" }
        assertEquals(listOf("32.00", "32.00", "1", "有效里程(km)", "跑步天数", "李明", "20240001"),
            texts(home, R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num,
                R.id.tv_valid_distance, R.id.tv_run_days, R.id.tv_name, R.id.tv_id))
        assertTrue(shown(home, R.id.tv_name) && !shown(home, R.id.tv_un_certify) && !shown(home, R.id.lin_empty_view))
        assertEquals("10020", LiveDataBus.get().with("key_live_data_string", String::class.java).value)
        // The overall rank page eventually shows this account's row with its new name and 32.00.
        waitUntil { rows(rank(main, 0)).any { (it as HomeRunRankVo).name == "李明" && it.runMk == "32.00" } }
    }

    @Test
    fun rankTabsShowRowsPageAndShowStatusViews() {
        seed()
        val main = launch(MainActivity::class.java).get()
        val all = rank(main, 0)
        // The first page of the overall rank holds 15 rows, in descending order of distance.
        waitUntil { rows(all).size == 15 }
        val km = rows(all).map { (it as HomeRunRankVo).runMk!!.toDouble() }
        assertEquals(km.sortedDescending(), km)
        val top = row(all, 0)
        assertEquals(listOf("王强", "50.00km", college), texts(top, R.id.tv_name, R.id.tv_run_all_km, R.id.tv_school))
        assertTrue(shown(top, R.id.iv_rank_pos) && !shown(top, R.id.tv_rank_pos))
        // First place shows a medal image instead of a number, while the fourth row below shows
        // the text 4.
        assertEquals(R.mipmap.ic_home_rank_one, shadowOf(top.findViewById<ImageView>(R.id.iv_rank_pos).drawable).createdFromResId)
        // Glide keeps its request under the tag_glide tag on the target view, so a set tag shows
        // that an avatar load was started.
        assertNotNull(top.findViewById<View>(R.id.iv_avatar).getTag(R.id.tag_glide))
        val fourth = row(all, 3)
        assertTrue(shown(fourth, R.id.tv_rank_pos) && !shown(fourth, R.id.iv_rank_pos) && text(fourth, R.id.tv_rank_pos) == "4")

        scroll(all, 14)
        // The list is scrolled to its last row so the upward drag triggers load more; the refresh
        // further down first scrolls back to the top.
        pull(all, -1000f)
        waitUntil { rows(all).size > 15 }
        scroll(all, 0)
        pull(all, 1000f)
        // A refresh replaces the list with the first page again, back to 15 rows.
        waitUntil { rows(all).size == 15 }

        val boys = rows(rank(main, 1)).map { (it as HomeRunRankVo).name }
        val girls = rows(rank(main, 2)).map { (it as HomeRunRankVo).name }
        assertTrue(boys.containsAll(listOf("王强", name(2))) && girls.contains(name(1)))
        // For indexes 1 to 15, an even index (sex "1") must not be on the girls' page and an odd
        // index (sex "2") must not be on the boys' page.
        assertTrue((1..15).none { name(it) in (if (it % 2 == 0) girls else boys) })

        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment.getTag())!!
        recreateView(home) // the rank pages come back in the new pager, once each, and page once
        val vp = home.requireView().findViewById<ViewPager>(R.id.vp_id)
        // The same page fragment is kept, and its view now sits inside the new pager.
        assertTrue(vp.adapter!!.count == 3 && all.requireView().parent === vp)
        waitUntil { rows(all).size == 15 }
        scroll(all, 14)
        pull(all, -1000f)
        waitUntil { rows(all).size > 15 }
        // A duplicate row would mean the second page had been appended twice after the view was
        // recreated.
        assertEquals(rows(all).distinct(), rows(all))

        val f = rank(main, 2)
        // An empty successful list shows the empty state and hides both the list and the account's
        // own rank row.
        answer(runPay(f).getHomeRunRanks(), 200)
        assertEquals("暂无数据", status(f))
        assertTrue(!shown(f.requireView(), R.id.me_rank_view) && !shown(f.requireView(), R.id.swipe_refresh))
        // Code 500 shows the failure state with its retry label.
        answer(runPay(f).getHomeRunRanks(), 500)
        assertEquals("加载失败 点击重试", status(f))
    }

    @Test
    fun noticeListFromDetailPagesShowsStatusViewsAndOpensDetail() {
        // Type 3 carries HTML in data; such a page shows a right-side link that leads to the
        // notice list.
        val h5 = launch(H5Activity::class.java, h5("<p>n</p>", 3)).get()
        assertEquals("更多", text(h5.root(), R.id.tv_right_title))
        click(h5.root(), R.id.tv_right_title)
        val notice = follow(h5, NoticeActivity::class.java)
        val f = notice.supportFragmentManager.findFragmentByTag(NoticeFragment.instanceTag)!!
        waitUntil { rows(f).size == 3 }
        recreateView(f) // the view comes back with page 1
        waitUntil { rows(f).size == 3 }
        assertEquals(listOf("雨天暂停户外跑步", "2024-09-10 07:00:00"), texts(row(f, 0), R.id.tv_title, R.id.tv_release_time))
        pull(f, -1000f)
        // Load more past the last page puts the footer into its nothing-more state, and the count
        // stays at 3.
        waitUntil { views(f.requireView()).filterIsInstance<ClassicsFooter>().single().text == ClassicsFooter.REFRESH_FOOTER_NOTHING }
        assertEquals(3, rows(f).size)
        answer(runPay(f).getNotices(), 200, rows(f).take(1)) // a later page is added once
        assertEquals(4, rows(f).size)
        pull(f, 1000f)
        // A refresh resets the page number to 1 and the list to 3 rows, dropping the row that was
        // added.
        waitUntil { runPay(f).getNoticePage().value == 1 && rows(f).size == 3 }

        // Clicking the third notice opens it as a type 3 H5 page with its HTML body.
        row(f, 2).performClick()
        val detail = next(notice)
        assertEquals(listOf(H5Activity::class.java.name, 3, "<p>本学期阳光长跑活动正式开始，每周目标10公里。</p>"),
            listOf(detail.component?.className, detail.getIntExtra("type", 0), detail.getStringExtra("data")))

        answer(runPay(f).getNotices(), 200)
        assertEquals("暂无数据", status(f))
        // Code 0 counts as a failure here, just like 500 on the rank page.
        answer(runPay(f).getNotices(), 0)
        assertEquals("加载失败 点击重试", status(f))
    }

    @Test
    fun recordsPickTabByPositionShowHeadersAndPageRuns() {
        login("13500000005")
        // 15 runs of 1.00 with status 1 and one run of 2.50 with status 2.
        repeat(15) { run("1.00") }
        run("2.50", 2)
        val main = launch(MainActivity::class.java).get()
        // Waits until RunPayStore holds term figures before the records screen is opened.
        waitUntil { RunPayStore.instance.termRunVo != null }
        click(main.root(), R.id.tv_detail_record)
        val school = follow(main, RunningRecordActivity::class.java)
        assertEquals(0, school.findViewById<ViewPager>(R.id.vp_id).currentItem)
        val s = frag(school, RunSchoolRecordFragment::class.java).single()
        val header = intArrayOf(R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num)
        assertEquals(listOf("17.50", "15.00", "1"), texts(s.requireView(), *header))
        waitUntil { rows(s).size == 15 }
        val cells = intArrayOf(R.id.tv_distance, R.id.tv_run_time, R.id.tv_speed)
        // The newest run comes first: the status 2 run heads the list with a different label in
        // the speed cell from the normal runs below it.
        assertEquals(listOf("2.50km", "00:20:00", "异常"), texts(row(s, 0), *cells))
        assertEquals(listOf("1.00km", "00:20:00", "正常"), texts(row(s, 1), *cells))
        // The release time must match the pattern yyyy-MM-dd followed by eight digits or colons.
        assertTrue(text(row(s, 0), R.id.tv_release_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d [\\d:]{8}")))
        scroll(s, 14)
        pull(s, -1000f)
        // The sixteenth run comes with the second page.
        waitUntil { rows(s).size == 16 }
        scroll(s, 0)
        pull(s, 1000f)
        waitUntil { rows(s).size == 15 }
        assertNull(status(s))
        answer(runPay(s).getRecords(), 200)
        assertEquals("暂无数据", status(s))
        answer(runPay(s).getRecords(), 0)
        assertEquals("加载失败 点击重试", status(s))

        // Position 1 selects the second tab, where the original records page sits.
        AppRouter.openRecord(main, 1)
        val original = follow(main, RunningRecordActivity::class.java)
        assertEquals(1, original.findViewById<ViewPager>(R.id.vp_id).currentItem)
        val o = frag(original, RunOriginalRecordFragment::class.java).single()
        // 16 runs give 17.50 km, 16 × 20 minutes = 05:20:00, and 16 × 120 = 1920.00.
        assertEquals(listOf("17.50", "05:20:00", "1920.00", "跑步时长", "消耗(千卡)"),
            texts(o.requireView(), *header, R.id.tv_valid_distance, R.id.tv_run_days))
        waitUntil { rows(o).size == 15 }
        assertEquals(listOf("2.50km", "00:20:00", "6.00"), texts(row(o, 0), *cells))
        assertNull(status(o))
        recreateView(frag(original, RunningRecordFragment::class.java).single()) // pages come back once each, and page once
        assertEquals(2, original.findViewById<ViewPager>(R.id.vp_id).adapter!!.count)
        // The same page fragment instance is reused after the pager's host view is recreated.
        assertSame(o, frag(original, RunOriginalRecordFragment::class.java).single())
        waitUntil { rows(o).size == 15 }
        scroll(o, 14)
        pull(o, -1000f)
        waitUntil { rows(o).size > 15 }
        assertEquals(16, rows(o).size)
    }

    @Test
    fun h5LoadsPagesNavigatesAndAnswersTheJsBridge() {
        login("13500000006")
        // Type 0 loads the data string as a URL.
        val h5 = launch(H5Activity::class.java, h5("https://example.org/a", 0)).get()
        val bar = h5.root()
        val web = h5.findViewById<WebView>(R.id.webView)
        val sw = shadowOf(web)
        assertEquals("https://example.org/a", sw.lastLoadedUrl)
        assertEquals("标题", text(bar, R.id.tv_center_title))
        assertFalse(shown(bar, R.id.tv_right_title))

        val js = sw.getJavascriptInterface("RunPayCampusJsUserObject") as JsBridge
        // The device id must be non-empty and the same on repeated calls.
        assertTrue(js.getDeviceId().isNotEmpty() && js.getDeviceId() == js.getDeviceId())
        assertEquals(UserStore.get().accountInfo!!.uid.toString(), js.getCurrentUid())
        js.clipboardToPhone("复制内容")
        assertEquals("复制内容", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        js.openBrowser("https://example.org/b")
        val view = next(h5)
        assertEquals(listOf(Intent.ACTION_VIEW, Uri.parse("https://example.org/b")), listOf(view.action, view.data))
        assertFalse(sw.webViewClient.shouldOverrideUrlLoading(web, "https://example.org/d")) // the site it opened stays here
        assertEquals("https://example.org/d", sw.lastLoadedUrl)
        assertTrue(sw.webViewClient.shouldOverrideUrlLoading(web, "https://other.example/x")) // another site: the browser, no bridge
        assertEquals(Uri.parse("https://other.example/x"), next(h5).data)

        // Finishing a page evaluates getRightTitleInfo(). A reply of type 1 sets the right
        // button's title and link, and clicking the button loads that link.
        sw.webViewClient.onPageFinished(web, "https://example.org/a")
        assertEquals("getRightTitleInfo()", sw.lastEvaluatedJavascript)
        sw.lastEvaluatedJavascriptCallback.onReceiveValue("{\"type\":1,\"data\":{\"title\":\"活动\",\"link\":\"https://example.org/c\"}}")
        assertTrue(shown(bar, R.id.tv_right_title) && text(bar, R.id.tv_right_title) == "活动")
        click(bar, R.id.tv_right_title)
        assertEquals("https://example.org/c", sw.lastLoadedUrl)

        var picked: Array<Uri>? = null
        // The chooser params are minimal; the assertion below expects a GET_CONTENT intent, while
        // createIntent here returns an empty Intent.
        sw.webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = 0
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        })
        val pick = shadowOf(h5).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        // Delivering the activity result hands the picked URI to the web callback as a one-item
        // array.
        shadowOf(h5).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked)

        // With two history entries the WebView can go back, so the back arrow calls goBack once
        // and the activity keeps running.
        sw.pushEntryToHistory("https://example.org/a")
        sw.pushEntryToHistory("https://example.org/c")
        click(bar, R.id.iv_nav_back)
        assertTrue(sw.goBackInvocations == 1 && !h5.isFinishing)
        h5.onBackPressed()
        assertTrue(h5.isFinishing)

        val html = launch(H5Activity::class.java, h5("<p>正文</p>", 3)).get()
        // HTML content goes through loadDataWithBaseURL as text/html, not through loadUrl.
        val load = shadowOf(html.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals(listOf("<p>正文</p>", "text/html"), listOf(load.data, load.mimeType))
        click(html.root(), R.id.iv_close)
        assertTrue(html.isFinishing)
    }

    @Test
    fun networkReceiverFeedsStatusAndReconnectRefreshesRankStatusView() {
        login("13500000007")
        run("3.00")
        val main = launch(MainActivity::class.java).get()
        val all = rank(main, 0)
        waitUntil { rows(all).isNotEmpty() }
        val scm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network, a refresh on the rank page shows the no-network state.
        scm.setActiveNetworkInfo(null)
        pull(all, 1000f)
        assertEquals("网络不可用，请检查网络设置 点击重试", status(all))

        // Sends the connectivity broadcast, runs the main looper, and returns the status that
        // NetWorkChangedLiveData holds afterwards.
        val changed = { app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE")); idle(); NetWorkChangedLiveData.getInstance().value }
        // Builds an available NetworkInfo of the given type, connected when on is true and
        // disconnected when it is false.
        val info = { type: Int, on: Boolean -> ShadowNetworkInfo.newInstance(if (on) DetailedState.CONNECTED else DetailedState.DISCONNECTED, type, 0, true, on) }
        val (mobile, wifi) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        scm.setActiveNetworkInfo(info(TYPE_WIFI, true))
        scm.clearAllNetworks()
        scm.addNetwork(mobile, info(TYPE_MOBILE, true))
        scm.addNetwork(wifi, info(TYPE_WIFI, true))
        // With mobile and wifi both connected, all three values are true; after reconnecting, the
        // rank page reloads and its status view is hidden.
        assertEquals(NetWorkStatus(true, true, true), changed())
        waitUntil { status(all) == null }
        assertTrue(shown(all.requireView(), R.id.swipe_refresh))

        scm.addNetwork(mobile, info(TYPE_MOBILE, false))
        // Turning mobile off clears only the third value; removing wifi as well clears all three.
        assertEquals(NetWorkStatus(true, true, false), changed())
        scm.removeNetwork(wifi)
        assertEquals(NetWorkStatus(false, false, false), changed())
    }

    @Test
    fun homeTabTitlesFullSizeWhenSelectedAndSmallerWhenLeft() {
        val main = launch(MainActivity::class.java).get()
        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment.getTag())!!.requireView()
        val titles = views(home).filterIsInstance<ScaleTransitionPagerTitleView>()
        // The selected title is at full scale and the others at 90%, rounded to whole percents.
        assertEquals(listOf(100, 90, 90), titles.map { Math.round(it.scaleX * 100) })
        home.findViewById<ViewPager>(R.id.vp_id).setCurrentItem(1, false)
        assertEquals(listOf(90, 100, 90), titles.map { Math.round(it.scaleX * 100) })
    }

    // A minimal lazy page that uses the notice item layout, only so that there is a view with
    // tv_title.
    class LazyPage : BaseLazyFragment() {
        override fun getLayoutId() = R.layout.item_notice
    }

    @Test
    fun lazyPageFindsTheViewsOfItsNewView() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val page = LazyPage()
        fm.beginTransaction().add(android.R.id.content, page).commitNow()
        // Fills the cache from the first view before that view is destroyed.
        page.findCachedView(R.id.tv_title)
        fm.beginTransaction().detach(page).commitNow() // e.g. a pager page dropped and made again
        fm.beginTransaction().attach(page).commitNow()
        // After reattaching, the cached lookup must return the child of the new view, not the one
        // from the destroyed view.
        assertSame(page.requireView().findViewById<View>(R.id.tv_title), page.findCachedView(R.id.tv_title))
    }

    @Test
    fun customPagerPassesEachTouchOnce() {
        // Counts listener calls: two dispatched events must give exactly two calls.
        val pager = CustomViewPager(app)
        var touches = 0
        pager.setOnTouchListener { _, _ -> touches++; false }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        assertEquals(2, touches)
    }

    @Test
    fun recreatedScreensKeepOneFragment() {
        login("13500000008")
        listOf(launch(RunningRecordActivity::class.java), launch(NoticeActivity::class.java), launch(H5Activity::class.java, h5("<p>n</p>", 3))).forEach {
            val a = it.recreate().get() as FragmentActivity
            // After recreation, each screen must hold exactly one fragment in fl_container, not a
            // restored one plus a newly added one.
            assertEquals(a.javaClass.simpleName, 1, a.supportFragmentManager.fragments.count { f -> f.id == R.id.fl_container })
        }
    }
}
