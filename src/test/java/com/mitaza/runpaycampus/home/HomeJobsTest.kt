package com.mitaza.runpaycampus.home

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.velrovo.utilscore.widget.NetStatusView
import com.bumptech.glide.request.target.ViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalvomex.business.AppComponent
import com.dalvomex.business.ViewModelFactory
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.dalvomex.business.source.NetWorkChangedLiveData
import com.dalvomex.business.source.NetworkChangedReceiver.NetWorkStatus
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.Backend
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.follow
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.home.activity.NoticeActivity
import com.mitaza.runpaycampus.home.activity.RunningRecordActivity
import com.mitaza.runpaycampus.home.fragment.HomeFragment
import com.mitaza.runpaycampus.home.fragment.NoticeFragment
import com.mitaza.runpaycampus.home.fragment.RunOriginalRecordFragment
import com.mitaza.runpaycampus.home.fragment.RunRankListFragment
import com.mitaza.runpaycampus.home.fragment.RunSchoolRecordFragment
import com.mitaza.runpaycampus.home.widget.ArcProgressView
import com.mitaza.runpaycampus.launch
import com.mitaza.runpaycampus.others.JsBridge
import com.mitaza.runpaycampus.others.activity.H5Activity
import com.mitaza.runpaycampus.running.activity.RunStartActivity
import com.mitaza.runpaycampus.user.activity.IdentityCertifyActivity
import com.mitaza.runpaycampus.user.activity.LoginActivity
import com.mitaza.runpaycampus.user.fragment.MeFragment
import com.mitaza.runpaycampus.waitUntil
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }

        private var college: String? = null
        private fun phone(i: Int) = "1370000%04d".format(i)
        private fun name(i: Int) = "用户%04d".format(i)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val factory get() = ViewModelFactory.getInstance(app)

    /** Process-wide holders outlive each test's Application: bind the API proxies to this test's RxNet, drop old state. */
    @Before
    fun fresh() {
        for ((c, f) in listOf(AppComponent.Companion::class.java to "appComponent", ViewModelFactory::class.java to "instance"))
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        UserStore.get().clear()
        LoginStateCenter.get().clear()
        LiveDataBus.get().clear()
        RunPayStore.instance.clear()
    }

    @After
    fun glide() = ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").run { isAccessible = true; setBoolean(null, false) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Texts of the state a visible NetStatusView shows, or null when none shows. */
    private fun status(root: View): String? {
        val s = views(root).filterIsInstance<NetStatusView>().singleOrNull { it.visibility == View.VISIBLE } ?: return null
        val state = (0 until s.childCount).map(s::getChildAt).single { it.visibility == View.VISIBLE }
        return views(state).filterIsInstance<TextView>().joinToString(" ") { it.text }
    }

    /** A finger drag on [v]: positive [dy] pulls down (refresh), negative pulls up (load more). */
    private fun pull(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 20, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEach { (a, d) -> v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 50f, 300f + d, 0)) }
    }

    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    private fun rows(f: Fragment) = (list(f).adapter as BaseQuickAdapter<*, *>).data
    private fun row(f: Fragment, i: Int): View { idle(); return list(f).findViewHolderForAdapterPosition(i)!!.itemView }
    private fun <T : Fragment> frag(a: FragmentActivity, c: Class<T>) = a.supportFragmentManager.fragments.filterIsInstance(c)
    private fun rank(a: FragmentActivity, type: Int) = frag(a, RunRankListFragment::class.java).single { it.requireArguments().getInt("type") == type }
    private fun runPay(f: Fragment) = ViewModelProvider(f, factory).get(RunPayViewModel::class.java)

    /** Stands in for a server answer the stub cannot give (an empty or failed first page). */
    @Suppress("UNCHECKED_CAST")
    private fun answer(d: LiveData<*>, r: ServiceResult<*>) {
        (d as MutableLiveData<Any>).value = r
    }

    private fun login(phone: String): UserViewModel {
        val u = factory.create(UserViewModel::class.java)
        var sent = false
        u.sendSmsCode(phone, 2).observeForever { sent = true }
        waitUntil { sent }
        u.loginBySms(phone, Backend.server.lastSmsCode(phone, 2))
        waitUntil { LoginStateCenter.get().value?.state == 101 }
        return u
    }

    private fun run(km: String, status: Int = 1) {
        val r = factory.create(RunPayViewModel::class.java)
        r.loadStartRun()
        waitUntil { r.getStartRunResult().value != null }
        r.submitRun(listOf(), "6.00", km, "120", 1200, status, r.getStartRunResult().value!!.data!!.runId!!)
        waitUntil { r.getSubmitResult().value != null }
        assertTrue(r.getSubmitResult().value!!.isSuccess)
    }

    /** Submits the certification form's data (first school, college, grade, class); returns the college name. */
    private fun certify(u: UserViewModel, name: String): String {
        u.loadSchools(); waitUntil { u.schools.value != null }
        val s = u.schools.value!!.data!![0].schoolId!!
        u.loadColleges(s); waitUntil { u.colleges.value != null }
        val c = u.colleges.value!!.data!![0]
        u.loadGrades(c.collegeId!!); waitUntil { u.grades.value != null }
        val g = u.grades.value!!.data!![0].gradeId!!
        u.loadClasses(g); waitUntil { u.classes.value != null }
        u.addStudent(s, c.collegeId!!, g, u.classes.value!!.data!![0].classesId!!, name, "20240001")
        waitUntil { u.addStudentResult.value?.isSuccess == true }
        return c.collegeName!!
    }

    /** 16 ranked runners, even ones male; the top one (50 km) certified, with an avatar. */
    private fun seed() {
        if (college != null) return
        for (i in 1..16) {
            val u = login(phone(i))
            if (i == 16) {
                college = certify(u, "王强")
                u.updateAvatar("avatar/wq.png"); waitUntil { u.avatarResult.value != null }
            }
            run(if (i == 16) "50.00" else "$i.00")
            u.updateSex(if (i % 2 == 0) "1" else "2"); waitUntil { u.sexResult.value != null }
        }
    }

    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun mainShellSwitchesTabsOpensRunStartAndExitsOnDoubleBack() {
        val main = launch(MainActivity::class.java).get()
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(READ_PHONE_STATE))
        val fm = main.supportFragmentManager
        val home = fm.findFragmentByTag(HomeFragment.getTag())!!
        main.findViewById<View>(R.id.tv_me).performClick(); idle()
        val me = fm.findFragmentByTag(MeFragment.TAG)!!
        assertTrue(me.isVisible && home.isHidden && main.findViewById<View>(R.id.tv_me).isSelected)
        main.findViewById<View>(R.id.tv_home).performClick(); idle()
        assertSame(home, fm.findFragmentByTag(HomeFragment.getTag()))
        assertTrue(home.isVisible && me.isHidden)
        main.findViewById<View>(R.id.tv_me).performClick(); idle()
        LiveDataBus.get().with("key_live_data_int", Int::class.java).value = 1001; idle()
        assertTrue(home.isVisible && me.isHidden && main.findViewById<View>(R.id.tv_home).isSelected)

        main.findViewById<View>(R.id.tv_paobu).performClick()
        val ask = shadowOf(main).lastRequestedPermission
        assertTrue(ask.requestedPermissions.contains(ACCESS_FINE_LOCATION))
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size)); idle()
        assertEquals(RunStartActivity::class.java.name, next(main).component?.className)

        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(main.getString(R.string.str_again_click_exit_app), ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100); back()
        assertFalse(main.isFinishing)
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainShellOpensLoginOnLogoutCancelledAccountAndInvalidLogin() {
        for (case in 0..2) {
            val c = launch(MainActivity::class.java)
            val main = c.get()
            val u = main.getViewModel(UserViewModel::class.java)
            when (case) {
                0 -> u.clearUserData() // forced logout: 108
                1 -> { login("13600000111"); main.getViewModel(UserViewModel::class.java).closeAccount() } // 111
                else -> LiveDataBus.get().with("key_live_data_int", Int::class.java).value = 9000
            }
            waitUntil { main.isFinishing }
            assertEquals(LoginActivity::class.java.name, next(main).component?.className)
            if (case == 2) assertEquals(main.getString(R.string.login_invalid), ShadowToast.getTextOfLatestToast())
            c.destroy()
        }
    }

    @Test
    fun homeShowsFiguresByCertificationRefreshesAndOpensLinks() {
        val u = login("13500000002")
        run("30.00")
        u.clearLoginState(); waitUntil { UserStore.get().currentUser != null }
        val main = launch(MainActivity::class.java).get()
        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment.getTag())!!.requireView()
        waitUntil { text(home, R.id.tv_run_km) == "30.00" && text(home, R.id.tv_notice) != "" }
        assertEquals(listOf("30.00", "00:20:00", "120.00", "累计数据", "跑步时长", "消耗(千卡)"),
            listOf(R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num,
                R.id.tv_week_data, R.id.tv_valid_distance, R.id.tv_run_days).map { text(home, it) })
        assertTrue(shown(home, R.id.tv_un_certify) && shown(home, R.id.lin_empty_view) && !shown(home, R.id.tv_name))
        val arc = home.findViewById<ArcProgressView>(R.id.arcProgress)
        assertEquals(listOf(1000, 3000), listOf(arc.max, arc.progress))
        assertEquals("本周目标10km", arc.bottomText)
        assertEquals("雨天暂停户外跑步", text(home, R.id.tv_notice))

        home.findViewById<View>(R.id.tv_notice).performClick()
        val h5 = next(main)
        assertEquals(listOf(H5Activity::class.java.name, "<p>遇雨天请暂停户外跑步，注意安全。</p>", 3, "公告"),
            listOf(h5.component?.className, h5.getStringExtra("data"), h5.getIntExtra("type", 0), h5.getStringExtra("text")))
        home.findViewById<View>(R.id.tv_detail_record).performClick()
        assertEquals(RunningRecordActivity::class.java.name, next(main).component?.className)
        for (id in listOf(R.id.tv_go_certify, R.id.tv_un_certify)) {
            home.findViewById<View>(id).performClick()
            assertEquals(IdentityCertifyActivity::class.java.name, next(main).component?.className)
        }

        certify(u, "李明")
        assertTrue(Backend.server.reviewStudent("13500000002", true))
        run("2.00")
        u.clearLoginState()
        waitUntil { text(home, R.id.tv_week_data) == "本学期数据" }
        pull(home.findViewById(R.id.home_refresh), 1000f)
        waitUntil { text(home, R.id.tv_run_km) == "32.00" }
        assertEquals(listOf("32.00", "32.00", "1", "有效里程(km)", "跑步天数", "李明", "20240001"),
            listOf(R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num,
                R.id.tv_valid_distance, R.id.tv_run_days, R.id.tv_name, R.id.tv_id).map { text(home, it) })
        assertTrue(shown(home, R.id.tv_name) && !shown(home, R.id.tv_un_certify) && !shown(home, R.id.lin_empty_view))
        assertEquals("10020", LiveDataBus.get().with("key_live_data_string", String::class.java).value)
        waitUntil { rows(rank(main, 0)).any { (it as HomeRunRankVo).name == "李明" && it.runMk == "32.00" } }
    }

    @Test
    fun rankTabsShowRowsPageAndShowStatusViews() {
        seed()
        val main = launch(MainActivity::class.java).get()
        val all = rank(main, 0)
        waitUntil { rows(all).size == 15 }
        val km = rows(all).map { (it as HomeRunRankVo).runMk!!.toDouble() }
        assertEquals(km.sortedDescending(), km)
        val top = row(all, 0)
        assertEquals(listOf("王强", "50.00km", college), listOf(R.id.tv_name, R.id.tv_run_all_km, R.id.tv_school).map { text(top, it) })
        assertTrue(shown(top, R.id.iv_rank_pos) && !shown(top, R.id.tv_rank_pos))
        assertEquals(R.mipmap.ic_home_rank_one, shadowOf(top.findViewById<android.widget.ImageView>(R.id.iv_rank_pos).drawable).createdFromResId)
        assertNotNull(top.findViewById<View>(R.id.iv_avatar).getTag(R.id.tag_glide))
        val fourth = row(all, 3)
        assertTrue(shown(fourth, R.id.tv_rank_pos) && !shown(fourth, R.id.iv_rank_pos))
        assertEquals("4", text(fourth, R.id.tv_rank_pos))
        assertNull(fourth.findViewById<View>(R.id.iv_avatar).getTag(R.id.tag_glide))

        val swipe = all.requireView().findViewById<View>(R.id.swipe_refresh)
        list(all).scrollToPosition(14); idle()
        pull(swipe, -1000f)
        waitUntil { rows(all).size > 15 }
        list(all).scrollToPosition(0); idle()
        pull(swipe, 1000f)
        waitUntil { rows(all).size == 15 }

        val boys = rows(rank(main, 1)).map { (it as HomeRunRankVo).name }
        val girls = rows(rank(main, 2)).map { (it as HomeRunRankVo).name }
        assertTrue(boys.containsAll(listOf("王强", name(2))) && girls.contains(name(1)))
        assertTrue((1..15).none { name(it) in (if (it % 2 == 0) girls else boys) })

        val f = rank(main, 2)
        answer(runPay(f).getHomeRunRanks(), ServiceResult(200, "ok", emptyList<HomeRunRankVo>()))
        assertEquals("暂无数据", status(f.requireView()))
        assertTrue(!shown(f.requireView(), R.id.me_rank_view) && !shown(f.requireView(), R.id.swipe_refresh))
        answer(runPay(f).getHomeRunRanks(), ServiceResult<Any>(500, "x"))
        assertEquals("加载失败 点击重试", status(f.requireView()))
    }

    @Test
    fun noticeListFromDetailPagesShowsStatusViewsAndOpensDetail() {
        val h5 = launch(H5Activity::class.java, Intent(app, H5Activity::class.java).putExtra("data", "<p>n</p>").putExtra("type", 3)).get()
        val more = h5.findViewById<TextView>(R.id.tv_right_title)
        assertEquals("更多", more.text)
        more.performClick()
        val notice = follow(h5, NoticeActivity::class.java)
        val f = notice.supportFragmentManager.findFragmentByTag(NoticeFragment.instanceTag)!!
        waitUntil { rows(f).size == 3 }
        assertEquals(listOf("雨天暂停户外跑步", "2024-09-10 07:00:00"), listOf(R.id.tv_title, R.id.tv_release_time).map { text(row(f, 0), it) })
        val swipe = f.requireView().findViewById<View>(R.id.swipe_refresh)
        pull(swipe, -1000f)
        waitUntil { views(swipe).filterIsInstance<ClassicsFooter>().single().text == ClassicsFooter.REFRESH_FOOTER_NOTHING }
        assertEquals(3, rows(f).size)
        pull(swipe, 1000f)
        waitUntil { runPay(f).getNoticePage().value == 1 && rows(f).size == 3 }

        row(f, 2).performClick()
        val detail = next(notice)
        assertEquals(listOf(H5Activity::class.java.name, 3), listOf(detail.component?.className, detail.getIntExtra("type", 0)))
        assertEquals("<p>本学期阳光长跑活动正式开始，每周目标10公里。</p>", detail.getStringExtra("data"))

        answer(runPay(f).getNotices(), ServiceResult(200, "ok", emptyList<Any>()))
        assertEquals("暂无数据", status(f.requireView()))
        answer(runPay(f).getNotices(), ServiceResult<Any>(0, "x"))
        assertEquals("加载失败 点击重试", status(f.requireView()))
    }

    @Test
    fun recordsPickTabByPositionShowHeadersAndPageRuns() {
        login("13500000005")
        repeat(15) { run("1.00") }
        run("2.50", 2)
        val main = launch(MainActivity::class.java).get()
        waitUntil { RunPayStore.instance.termRunVo != null }
        main.findViewById<View>(R.id.tv_detail_record).performClick()
        val school = follow(main, RunningRecordActivity::class.java)
        assertEquals(0, school.findViewById<ViewPager>(R.id.vp_id).currentItem)
        val s = frag(school, RunSchoolRecordFragment::class.java).single()
        assertEquals(listOf("17.50", "15.00", "1"), listOf(R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num).map { text(s.requireView(), it) })
        waitUntil { rows(s).size == 15 }
        val cells = listOf(R.id.tv_distance, R.id.tv_run_time, R.id.tv_speed)
        assertEquals(listOf("2.50km", "00:20:00", "异常"), cells.map { text(row(s, 0), it) })
        assertEquals(listOf("1.00km", "00:20:00", "正常"), cells.map { text(row(s, 1), it) })
        assertTrue(text(row(s, 0), R.id.tv_release_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        val swipe = s.requireView().findViewById<View>(R.id.swipe_refresh)
        list(s).scrollToPosition(14); idle()
        pull(swipe, -1000f)
        waitUntil { rows(s).size == 16 }
        list(s).scrollToPosition(0); idle()
        pull(swipe, 1000f)
        waitUntil { rows(s).size == 15 }

        AppRouter.openRecord(main, 1)
        val original = follow(main, RunningRecordActivity::class.java)
        assertEquals(1, original.findViewById<ViewPager>(R.id.vp_id).currentItem)
        val o = frag(original, RunOriginalRecordFragment::class.java).single()
        assertEquals(listOf("17.50", "05:20:00", "1920.00", "跑步时长", "消耗(千卡)"),
            listOf(R.id.tv_total_distance_num, R.id.tv_valid_distance_num, R.id.tv_run_days_num, R.id.tv_valid_distance, R.id.tv_run_days)
                .map { text(o.requireView(), it) })
        waitUntil { rows(o).size == 15 }
        assertEquals(listOf("2.50km", "00:20:00", "6.00"), cells.map { text(row(o, 0), it) })
        assertNull(status(o.requireView()))
        list(o).scrollToPosition(14); idle()
        pull(o.requireView().findViewById(R.id.swipe_refresh), -1000f)
        waitUntil { rows(o).size == 16 }
    }

    @Test
    fun h5LoadsPagesNavigatesAndAnswersTheJsBridge() {
        login("13500000006")
        val intent = { data: String, type: Int -> Intent(app, H5Activity::class.java).putExtra("data", data).putExtra("type", type).putExtra("text", "标题") }
        val h5 = launch(H5Activity::class.java, intent("https://example.org/a", 0)).get()
        val web = h5.findViewById<WebView>(R.id.webView)
        val sw = shadowOf(web)
        assertEquals("https://example.org/a", sw.lastLoadedUrl)
        assertEquals("标题", text(h5.window.decorView, R.id.tv_center_title))
        val right = h5.findViewById<TextView>(R.id.tv_right_title)
        assertFalse(right.visibility == View.VISIBLE)

        val js = sw.getJavascriptInterface("RunPayCampusJsUserObject") as JsBridge
        assertTrue(js.getDeviceId().isNotEmpty() && js.getDeviceId() == js.getDeviceId())
        assertEquals(UserStore.get().accountInfo!!.uid.toString(), js.getCurrentUid())
        js.clipboardToPhone("复制内容")
        assertEquals("复制内容", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        js.openBrowser("https://example.org/b")
        val view = next(h5)
        assertEquals(listOf(Intent.ACTION_VIEW, Uri.parse("https://example.org/b")), listOf(view.action, view.data))

        sw.webViewClient.onPageFinished(web, "https://example.org/a")
        assertEquals("getRightTitleInfo()", sw.lastEvaluatedJavascript)
        sw.lastEvaluatedJavascriptCallback.onReceiveValue("{\"type\":1,\"data\":{\"title\":\"活动\",\"link\":\"https://example.org/c\"}}")
        assertTrue(right.visibility == View.VISIBLE && right.text == "活动")
        right.performClick()
        assertEquals("https://example.org/c", sw.lastLoadedUrl)

        var picked: Array<Uri>? = null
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
        shadowOf(h5).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked)

        sw.pushEntryToHistory("https://example.org/a")
        sw.pushEntryToHistory("https://example.org/c")
        h5.findViewById<View>(R.id.iv_nav_back).performClick()
        assertEquals(1, sw.goBackInvocations)
        assertFalse(h5.isFinishing)
        h5.onBackPressed()
        assertTrue(h5.isFinishing)

        val html = launch(H5Activity::class.java, intent("<p>正文</p>", 3)).get()
        val load = shadowOf(html.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals(listOf("<p>正文</p>", "text/html"), listOf(load.data, load.mimeType))
        html.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(html.isFinishing)
    }

    @Test
    fun networkReceiverFeedsStatusAndReconnectRefreshesRankStatusView() {
        login("13500000007")
        run("3.00")
        val main = launch(MainActivity::class.java).get()
        val all = rank(main, 0)
        waitUntil { rows(all).isNotEmpty() }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val scm = shadowOf(cm)
        scm.setActiveNetworkInfo(null)
        pull(all.requireView().findViewById(R.id.swipe_refresh), 1000f)
        assertEquals("网络不可用，请检查网络设置 点击重试", status(all.requireView()))

        val changed = { app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE")); idle(); NetWorkChangedLiveData.getInstance().value }
        val info = { type: Int, on: Boolean ->
            ShadowNetworkInfo.newInstance(if (on) DetailedState.CONNECTED else DetailedState.DISCONNECTED, type, 0, true, on)
        }
        val (mobile, wifi) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        scm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, true))
        scm.clearAllNetworks()
        scm.addNetwork(mobile, info(ConnectivityManager.TYPE_MOBILE, true))
        scm.addNetwork(wifi, info(ConnectivityManager.TYPE_WIFI, true))
        assertEquals(NetWorkStatus(true, true, true), changed())
        waitUntil { status(all.requireView()) == null }
        assertTrue(shown(all.requireView(), R.id.swipe_refresh))

        scm.addNetwork(mobile, info(ConnectivityManager.TYPE_MOBILE, false))
        assertEquals(NetWorkStatus(true, true, false), changed())
        scm.removeNetwork(wifi)
        assertEquals(NetWorkStatus(false, false, false), changed())
    }
}
