/*
 * Runs Robolectric tests that drive the app's view models against a local StubServer and check
 * results through LiveData values, LoginStateCenter states, UserStore and the Room account table.
 * Before each test, setUp points the base URL at this test's server, reruns MyApp.onCreate, drops
 * the AppComponent and MyDatabase singletons, and then clears UserStore and LoginStateCenter, so
 * the view model made last sees none of the earlier test's state. Results arrive on background Rx
 * threads and main-looper posts, so every check polls through await, which idles the main looper
 * until a value shows up. After each test the server stops and the system properties go back to
 * the shared backend.
 */
package com.dalvomex.business

import android.app.Application
import android.os.Looper
import cn.velrovo.utilscore.utils.PreferencesUtils
import com.dalvomex.business.key.KeyCenter
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.api.RunPayApi.RequestItemParam
import com.dalvomex.business.source.MyDatabase
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.FileViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.Backend
import com.mitaza.runpaycampus.MyApp
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Business layer jobs against the stub backend, wired by MyApp. */
@RunWith(RobolectricTestRunner::class)
class BusinessLayerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            // Reading the property starts the shared server on first use and sets runpay.baseUrl
            // and runpay.ossEndpoint to its address.
            Backend.server
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * in setUp and stopped in tearDown.
     */
    private val server = StubServer(0)
    /**
     * A process-wide singleton that outlives each test, so setUp clears it.
     */
    private val center = LoginStateCenter.getInstance()
    private val phone = "13800000001"
    /**
     * Set only at the end of setUp, after the new AppComponent exists, so the view model is built
     * from this test's wiring.
     */
    private lateinit var users: UserViewModel
    /**
     * A getter, so each read queries whichever MyDatabase is current, which is the new one after
     * newBusinessLayer drops the old singleton; blockingFirst then gives the rows at that moment.
     */
    private val accounts get() = MyDatabase.getDatabase(app).accountInfoDao.loadAll().subscribeOn(Schedulers.io())

    @Before
    fun setUp() {
        // Order matters: the server must run before its URL is read, and the stores are cleared
        // after the app restarts, so no session left by an earlier test survives.
        server.start()
        newBusinessLayer()
        UserStore.get().clear()
        center.clear()
        users = ViewModelFactory(app).create(UserViewModel::class.java)
    }

    @After
    fun tearDown() {
        server.stop()
        Backend.server // the next app starts against a running stub server
    }

    /** A new business layer as the app builds it: MyApp's own start against this test's server; AppComponent and MyDatabase are process singletons, so they are dropped too. */
    private fun newBusinessLayer() {
        // Set before onCreate so the restarted app uses this test's server.
        System.setProperty("runpay.baseUrl", server.baseUrl())
        (app as MyApp).onCreate()
        // Nulling the cached field makes the next use of AppComponent build a new one instead of
        // reusing the one wired to an earlier server.
        AppComponent.Companion::class.java.getDeclaredField("appComponent").apply { isAccessible = true }.set(null, null)
        // The old database is closed before its reference is dropped, and the close is skipped
        // when no instance exists yet.
        MyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            (get(null) as MyDatabase?)?.close()
            set(null, null)
        }
    }

    /** Idles the main looper until [get] gives a non-null value (at most 5 s). */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        // The deadline is 5000 ms from now.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // Values posted to the main thread, such as LiveData postValue and observer callbacks,
            // are only delivered when the Robolectric main looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            // The check comes after get, so a value that arrives just past the deadline is still
            // returned rather than reported as a timeout.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // The short sleep gives the background Rx threads time to finish their requests
            // between polls.
            Thread.sleep(20)
        }
    }

    @Test
    fun smsCodeIsSentToNewPhoneAndRefusedForUnknownPhone() {
        // Both requests are sent before either is awaited, so they run side by side; the one for
        // this phone (type 2) must succeed while the one for an unregistered number (type 1) must
        // be refused.
        val login = users.sendSmsCode(phone, 2)
        val verify = users.sendSmsCode("13900000009", 1)
        assertEquals(200, await("type 2") { login.value }.code)
        // The server records the code it sent, and the later tests log in with it.
        assertNotNull(server.lastSmsCode(phone, 2))
        val refused = await("type 1") { verify.value }
        assertEquals(400, refused.code)
        assertEquals("该手机号未注册", refused.message)
    }

    @Test
    fun smsLoginStoresEncodedTokenAndFailedLoginClearsSession() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        // single() also checks that the login stored exactly one account row.
        val row = accounts.blockingFirst().single()
        assertEquals(UserStore.get().userId, row.uid)
        assertNotEquals(row.accessTokenKey, row.accessToken) // kept in the app's encoded form
        assertEquals(row.accessToken, UserStore.get().accountInfo!!.accessToken)

        users.sendSmsCode(phone, 2)
        await("second code") { server.lastSmsCode(phone, 2) }
        // A code the server never sent, so the login must fail with 102.
        users.loginBySms(phone, "000000x")
        val failed = await("failed login") { center.value?.takeIf { it.state != 100 } }
        assertEquals(102, failed.state)
        assertEquals("验证码错误", failed.error!!.message)
        // Both the in-memory account and the Room table must be empty before the wait ends.
        await("session cleared") { true.takeIf { UserStore.get().accountInfo == null && accounts.blockingFirst().isEmpty() } }

        users.loginByPassword(phone, "never-set")
        // The center still holds the 102 from the wrong code, so the filter skips that earlier
        // error by its message and waits for the password failure.
        val refused = await("password refused") { center.value?.takeIf { it.state == 102 && it.error?.message != "验证码错误" } }
        assertEquals("手机号或密码错误", refused.error!!.message)
    }

    @Test
    fun resetPasswordLoggedOutThenChangeItLoggedIn() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        val uid = UserStore.get().userId
        users.logout() // the app's "exit account"
        await("logged out") { center.value?.takeIf { it.state == 108 } }
        // The default is true, so reading false proves the logout wrote the flag rather than
        // leaving it unset.
        assertFalse(PreferencesUtils.getBoolean("is_login", true))
        users.sendSmsCode(phone, 1)
        users.checkVerificationCode(phone, await("verify code") { server.lastSmsCode(phone, 1) })
        // Verifying the type 1 code while logged out has to succeed before resetPassword is
        // called.
        assertEquals(200, await("verified") { users.verifyCodeResult.value }.code)
        users.resetPassword(phone, "newPass1", "newPass1")
        assertEquals(200, await("reset") { users.resetPasswordResult.value }.code)
        users.loginByPassword(phone, "newPass1")
        assertEquals(101, await("password login") { center.value?.takeIf { it.state != 100 } }.state)
        // The password login reaches the same single account that the SMS login created, with the
        // same uid.
        assertEquals(uid, accounts.blockingFirst().single().uid)

        users.sendSmsCode(phone, 1)
        users.checkResetCode(phone, await("verify code 2") { server.lastSmsCode(phone, 1) }) // logged-in verification
        assertEquals(200, await("verified logged in") { users.verifyResetCodeResult.value }.code)
        users.changePassword(phone, "newPass2", "newPass2")
        assertEquals(200, await("changed") { users.changePasswordResult.value }.code)
        // Clearing the center drops the 101 left by the earlier login, so the next await waits for
        // the result of this login.
        center.clear()
        users.loginByPassword(phone, "newPass2")
        assertEquals(101, await("login with changed password") { center.value?.takeIf { it.state != 100 } }.state)
    }

    @Test
    fun profileUpdatesReachTheStoredUser() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        users.refreshAccountInfo() // the app's call for UserEngine.refreshUserInfo (MainActivity, HomeFragment, UserInfoFragment)
        assertEquals(phone, await("user") { UserStore.get().currentUser }.phone)
        users.updateNickName("晨跑者")
        users.updateSex("2")
        users.updateHeight("175")
        users.updateWeight("60.5")
        users.updateBirthday("2000-1-2")
        // The five updates are sent together, and every one of them must report 200.
        listOf(users.nickNameResult, users.sexResult, users.heightResult, users.weightResult, users.birthdayResult)
            .forEach { assertEquals(200, await("update") { it.value }.code) }
        users.refreshAccountInfo()
        // A stale earlier fetch may land first: wait for the updated values.
        val expected = listOf<Any?>("晨跑者", 2, "175", "60.5", "2000-1-2")
        // Sex is sent as the string "2" but comes back as the number 2, which is why expected
        // mixes types and the two lists are compared as Any.
        await("refreshed user") { UserStore.get().currentUser?.takeIf { listOf(it.nickName, it.sex, it.height, it.weight, it.birthday) == expected } }
    }

    @Test
    fun campusListsAndStudentCertificationPutUserUnderReview() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        // Each level is loaded with the id of the first entry of the level above: schools, then
        // colleges, grades and classes.
        users.loadSchools()
        val school = await("schools") { users.schools.value }.data!!.first()
        users.loadColleges(school.schoolId!!)
        val college = await("colleges") { users.colleges.value }.data!!.first()
        users.loadGrades(college.collegeId!!)
        val grade = await("grades") { users.grades.value }.data!!.first()
        users.loadClasses(grade.gradeId!!)
        val klass = await("classes") { users.classes.value }.data!!.first()
        users.addStudent(school.schoolId!!, college.collegeId!!, grade.gradeId!!, klass.classesId!!, "张三", "2023001")
        assertEquals(200, await("add student") { users.addStudentResult.value }.code)
        users.refreshAccountInfo()
        val user = await("user") { UserStore.get().currentUser }
        // Right after adding a student the stored user has authentication 0, and the school, class
        // and name come back as sent.
        assertEquals(0, user.authentication)
        assertEquals(listOf(school.schoolName, klass.classesName, "张三"), listOf(user.schoolName, user.classesName, user.studentName))
    }

    @Test
    fun cancelAccountReports111AndClearsSession() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        users.closeAccount() // the app's "close account": UserEngine.deleteAccount
        // Waits for the first state after the logged-in 101.
        assertEquals(111, await("cancelled") { center.value?.takeIf { it.state != 101 } }.state)
        await("session cleared") { true.takeIf { UserStore.get().accountInfo == null && accounts.blockingFirst().isEmpty() } }
        // Once the account is cancelled, a type 1 code for the same phone is refused as
        // unregistered, which shows the server removed the account.
        val gone = users.sendSmsCode(phone, 1)
        assertEquals("该手机号未注册", await("server forgot") { gone.value }.message)
    }

    @Test
    fun runStartSubmitTermRanksRecordsAndNotices() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        val run = ViewModelFactory(app).create(RunPayViewModel::class.java)
        run.loadStartRun()
        val start = await("start") { run.getStartRunResult().value }.data!!
        // The start limits mix strings and numbers, so the expected list mixes them in the same
        // order.
        assertEquals(listOf("600", "1.0", 500.0, 10.0),
            listOf(start.minEffectiveSpeed, start.minEffectiveMileage, start.minEffectiveStep, start.minEffectiveGPS))
        // One GPS point is submitted; the values "2.50", "150" and 900 come back below as
        // totalMileage and effectiveRange "2.50", calorie "150.00" and running_time "900", with
        // numberDays 1.
        run.submitRun(listOf(mapOf("latitude" to 39.9, "longitude" to 116.3, "date" to 1L)), "6'00", "2.50", "150", 900, 1, start.runId!!)
        assertEquals(200, await("submit") { run.getSubmitResult().value }.code)
        run.loadTermRun()
        val term = await("term") { run.getTermRunResult().value }.data!!
        assertEquals(listOf("2.50", "2.50", "1", "900", "150.00"),
            listOf(term.totalMileage, term.effectiveRange, term.numberDays, term.running_time, term.calorie))

        // The empty observer keeps the LiveData active while the test reads its value.
        run.getHomeRunRanks().observeForever {}
        // Tab 0 lists the single run just submitted, so its runMk must be the submitted "2.50".
        run.getRequestParam().value = RequestItemParam(0, 1)
        assertEquals(listOf("2.50"), await("ranks") { run.getHomeRunRanks().value?.data }.map { it?.runMk })
        run.getRequestParam().value = RequestItemParam(2, 1) // girls' tab; the user has no sex set
        await("girls' ranks") { run.getHomeRunRanks().value?.data?.takeIf { it.isEmpty() } }

        run.getRecords().observeForever {}
        run.getOriginalRecords().observeForever {}
        run.getRecordPage().value = 1
        run.getOriginalRecordPage().value = 1
        assertEquals(start.runId, await("school records") { run.getRecords().value?.data }.single()?.runId)
        assertEquals(1, await("original records") { run.getOriginalRecords().value?.data }.single()?.dataStatus)
        // Only one run exists, so page 2 must come back empty.
        run.getRecordPage().value = 2
        await("school records page 2") { run.getRecords().value?.data?.takeIf { it.isEmpty() } }

        run.loadNotice()
        val latest = await("latest notice") { run.getNoticeResult().value }.data!!
        run.getNotices().observeForever {}
        run.getNoticePage().value = 1
        val notices = await("notices") { run.getNotices().value?.data }
        // The stub server has three notices, and the first one on page 1 must be the same notice
        // that loadNotice returns.
        assertEquals(3, notices.size)
        assertEquals(latest.id, notices[0]?.id)
        run.getNoticePage().value = 2
        await("notices page 2") { run.getNotices().value?.data?.takeIf { it.isEmpty() } }
    }

    @Test
    fun storedAccountRestoresSessionInNewBusinessLayer() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        val uid = UserStore.get().userId!!
        newBusinessLayer() // as after a restart: new RxNet without token, new AppComponent and database
        // With UserStore emptied, only the Room row still holds the account, so the restore has to
        // come from the database.
        UserStore.get().clear()
        val splash = ViewModelFactory(app).create(UserViewModel::class.java)
        val account = splash.getAccountInfo()
        assertEquals(uid, await("stored account") { account.value }.uid)
        splash.refreshAccountInfo() // needs the token decoded from Room
        assertEquals(uid, await("user with restored token") { UserStore.get().currentUser }.uid)
    }

    @Test
    fun keyFetchAndPhotoUploadFailWithoutTicket() {
        users.sendSmsCode(phone, 2)
        users.loginBySms(phone, await("login code") { server.lastSmsCode(phone, 2) })
        assertEquals(101, await("login") { center.value?.takeIf { it.state != 100 } }.state)
        // Login gives no ticket and UserStore has no way to take one, so KeyCenter stops before any request.
        assertNull(UserStore.get().getTicket())
        // test() subscribes a TestObserver, which checks that the call fails with this message.
        KeyCenter.getInstance().fetchKeys().test().assertErrorMessage("no ticket now!")
        AppComponent.getInstance(app).getFileRepository().uploadPhoto("/tmp/none.jpg", false, 0, 0).test()
            .assertErrorMessage("no ticket now!")
        val files = ViewModelFactory(app).create(FileViewModel::class.java)
        files.photoResult.observeForever {}
        files.filePath.value = "/tmp/none.jpg" // a chosen file starts the upload
        // Waits until the result's text shows a failure, then checks that it carries the
        // missing-ticket message.
        assertTrue("no ticket now!" in await("photo result") { files.photoResult.value?.toString()?.takeIf { "FAILED" in it } })
    }
}
