/*
 * Robolectric tests that drive the account screens end to end against the shared Backend server.
 * They cover login, SMS codes, password reset and change, the Me tab, profile pickers, avatar
 * upload, student certification, logout, account closing and screen recreation. Each test starts
 * from freshProcess() and ends in close(), which destroys every recorded controller, drops any
 * replaced Rx computation scheduler and calls endProcess(). Screens are opened through open() so
 * teardown can find them. Input goes through tap() and pick(), which type, click and drain the
 * main looper. Asynchronous results are polled with waitUntil, and SMS codes are read back from
 * the backend with sms().
 */
package com.mitaza.runpaycampus.user

import android.Manifest.permission.*
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.*
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.*
import com.bumptech.glide.request.target.ViewTarget
import com.dalvomex.business.*
import com.dalvomex.business.source.*
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.*
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.*
import com.mitaza.runpaycampus.base.ui.widget.*
import com.mitaza.runpaycampus.home.activity.*
import com.mitaza.runpaycampus.others.activity.H5Activity
import com.mitaza.runpaycampus.user.activity.*
import com.mitaza.runpaycampus.user.fragment.MeFragment
import com.mitaza.runpaycampus.util.PermissionHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.*
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import com.dalvomex.common.R.string.user_phone_empty as PHONE_EMPTY
import com.dalvomex.common.R.string.user_phone_invalid as PHONE_INVALID

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        /**
         * Counter shared by all tests in this JVM. It is mixed into newPhone() so two numbers
         * built within the same microsecond block still differ.
         */
        private var n = 0

        @JvmStatic
        @BeforeClass
        fun backend() {
            // Reads Backend.server once before any test runs. Later the tests ask it for the last
            // SMS code and its base URL.
            Backend.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<*>>()
    /**
     * Builds an 11-character number from "1375" plus 7 padded digits. Example: (nanoTime/1000) %
     * 1000 = 42 and n = 3 give 420003, which pads to "0420003" and yields "13750420003". The time
     * part keeps numbers apart across runs against the same backend.
     */
    private fun newPhone() = "1375" + (System.nanoTime() / 1000 % 1000 * 10000 + n++).toString().padStart(7, '0')
    private fun str(id: Int) = app.getString(id)
    /**
     * Null when no toast has been shown since the last ShadowToast.reset().
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * The controller is recorded so close() can destroy it even when the test fails midway.
     */
    private inline fun <reified T : Activity> open(i: Intent? = null) = launch(T::class.java, i).also { started += it }.get()
    /**
     * Hands this activity and the wanted class to follow; the tests use its result as the next
     * screen.
     */
    private inline fun <reified T : Activity> Activity.go() = follow(this, T::class.java)
    /**
     * nextStartedActivity takes the entry off the shadow's queue, so successive checks see
     * successive starts.
     */
    private inline fun <reified T : Activity> Activity.opened() = assertEquals(T::class.java.name, next(this))
    private fun shows(id: Int) = assertEquals(str(id), toast())
    private val user get() = UserStore.get().currentUser
    private fun vm(o: ViewModelStoreOwner) = ViewModelProvider(o, ViewModelFactory.getInstance(app)).get(UserViewModel::class.java)
    private fun appVm() = ViewModelFactory.getInstance(app).create(UserViewModel::class.java)
    private fun frag(a: FragmentActivity) = a.supportFragmentManager.findFragmentById(R.id.fl_container)!!
    /**
     * Null when nothing was started. Each call consumes one queued start.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    /**
     * Runs every task posted to the main looper, so handlers, toasts and starts queued by a click
     * happen before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = v<TextView>(id).setText(s)
    private fun Activity.tap(id: Int, vararg typed: Pair<Int, String>) {
        // Fields are filled before the click so the click handler reads the new text.
        typed.forEach { type(it.first, it.second) }
        val view = v<View>(id)
        if (view.javaClass.simpleName.startsWith("Control")) Thread.sleep(600) // Control* views drop taps within 600 ms
        view.performClick()
        idle()
    }

    /**
     * Returns the first non-null value seen. The observer stays registered, and a LiveData that
     * only emits null keeps waitUntil polling.
     */
    private fun <T> await(data: LiveData<T>): T {
        var r: T? = null
        data.observeForever { r = it }
        waitUntil { r != null }
        return r!!
    }

    /**
     * Requests a code of the given type, asserts the request succeeded, then reads the code the
     * backend recorded for that phone and type. Login uses type 2; the other flows use 1.
     */
    private fun sms(vm: UserViewModel, phone: String, type: Int): String {
        assertTrue(await(vm.sendSmsCode(phone, type)).isSuccess)
        return Backend.server.lastSmsCode(phone, type)
    }

    /** Logs a new user in as the app does and loads the stored user. */
    private fun login(): String {
        val vm = appVm()
        val phone = newPhone()
        vm.loginBySms(phone, sms(vm, phone, 2))
        // loginBySms returns nothing to wait on, so the test waits until LoginStateCenter reports
        // state 101. It then refreshes account info and waits for UserStore's user to carry this
        // phone, so later reads of user see the logged-in account.
        waitUntil { LoginStateCenter.get().value?.state == 101 }
        vm.refreshAccountInfo()
        waitUntil { user?.phone == phone }
        return phone
    }

    /**
     * Depth-first walk of the dialog's view tree, so wheels come back in layout order. pick() maps
     * its values onto them in that order.
     */
    private fun wheels(d: Dialog): List<NumberPicker> {
        val wheels = mutableListOf<NumberPicker>()
        fun walk(v: View) {
            if (v is NumberPicker) wheels += v else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(d.window!!.decorView)
        return wheels
    }

    /** Opens the picker of [field], turns its wheels and taps its confirm text. */
    private fun Activity.pick(field: Int, vararg values: Int) {
        tap(field)
        val d = ShadowDialog.getLatestDialog()
        val wheels = wheels(d)
        // setValue does not call the picker's OnValueChangeListener. The private setValueInternal
        // with notify = true does, as a real scroll would, so the screen's listeners update their
        // state.
        val set = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
        set.isAccessible = true
        // Values are wheel positions, not labels. The tests show gender position 1 becomes sex 2,
        // height 95 becomes 175 and weight 40 becomes 65. Birthday month 4 and day 9 become 5 and
        // 10.
        values.forEachIndexed { i, x -> set.invoke(wheels[i], x, true) }
        // The dialog applies the chosen values only through its confirm text.
        d.findViewById<View>(R.id.tv_finish).performClick()
        idle()
    }

    @Before
    fun fresh() = freshProcess()

    @After
    fun close() {
        // Destroys the newest screens first. runCatching keeps one controller's failure, or an
        // already finished activity, from stopping the rest.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Undoes the TestScheduler installed by the countdown tests, so later tests get the normal
        // computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        endProcess()
    }

    @Test
    fun loginScreenAgreementPhoneChecksTabsLinks() {
        val first = open<LoginActivity>()
        // A fresh process has not stored the agreement, so the box starts unselected and login is
        // refused with the policy hint.
        assertFalse(first.v<View>(R.id.iv_protocol_select).isSelected)
        first.tap(R.id.tv_login)
        shows(R.string.str_protocol_policy_hint)
        first.tap(R.id.iv_protocol_select)
        // Selecting the box persists the agreement; a second LoginActivity reads it back as
        // selected.
        assertTrue(AppPreferences.getAgreeProtocol())
        val a = open<LoginActivity>()
        assertTrue(a.v<View>(R.id.iv_protocol_select).isSelected)
        a.tap(R.id.tv_login)
        shows(PHONE_EMPTY)
        // A generated number still fails the screen's own phone check, so no request is sent.
        a.tap(R.id.tv_login, R.id.et_phone to newPhone())
        shows(PHONE_INVALID)
        a.tap(R.id.tv_psd_login)
        // Password mode hides the SMS fields and shows the phone, password and forgot-password
        // views; the SMS tab reverses this.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.edit_phone_countdown, R.id.edit_sms_code, R.id.edit_phone, R.id.edit_psd, R.id.tv_forget_psd).map { a.v<View>(it).visibility })
        a.tap(R.id.tv_login, R.id.edit_phone to newPhone())
        shows(PHONE_INVALID)
        a.tap(R.id.tv_phone_login)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE),
            listOf(R.id.edit_phone_countdown, R.id.edit_sms_code, R.id.edit_phone, R.id.edit_psd, R.id.tv_forget_psd).map { a.v<View>(it).visibility })
        val policy = a.v<TextView>(R.id.tv_protocol_policy)
        val spans = (policy.text as Spanned).getSpans(0, policy.text.length, ClickableSpan::class.java)
        // The policy text carries two clickable spans in order. Each opens H5Activity with the
        // page path in the "data" extra and the matching title.
        listOf("userAgreement" to R.string.str_user_agreement, "privacyAgreement" to R.string.str_user_privacy).forEachIndexed { i, (url, title) ->
            spans[i].onClick(policy)
            val h5 = a.go<H5Activity>()
            assertEquals("https://portal.example/webApp/#/$url", h5.intent.getStringExtra("data"))
            assertEquals(str(title), h5.text(R.id.tv_center_title))
        }
    }

    @Test
    fun loginBySmsLoadingThenCertifyOrMainOrFailureToast() {
        val a = open<LoginActivity>()
        val vm = vm(frag(a))
        val phone = newPhone()
        // A wrong code has to surface the server's error as a toast.
        vm.loginBySms(phone, "000000")
        waitUntil { toast() == "验证码错误" }
        vm.loginBySms(phone, sms(vm, phone, 2))
        // Commits the pending transaction so the loading dialog fragment can be found by tag right
        // away.
        a.supportFragmentManager.executePendingTransactions()
        assertNotNull(a.supportFragmentManager.findFragmentByTag("LoadingDialogFragment"))
        waitUntil { a.isFinishing }
        // A newly registered user is sent on to certification, while the second login of the same
        // phone lands on MainActivity.
        a.opened<IdentityCertifyActivity>()
        val b = open<LoginActivity>()
        vm(frag(b)).loginBySms(phone, sms(vm, phone, 2))
        waitUntil { b.isFinishing }
        b.opened<MainActivity>()
    }

    @Test
    fun smsWidgetsCountDownAndComeBack() {
        val clock = TestScheduler()
        // Every computation-scheduler timer now runs on this clock, so the countdown only moves
        // when advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val phone = login()
        val login = open<LoginActivity>()
        login.type(R.id.et_phone, phone)
        val verify = open<VerifyPhoneActivity>()
        // The same checks run on the login screen's phone countdown widget with type 2 and on the
        // verify screen's widget with type 1. The lambda starts each widget's countdown.
        for ((a, type, countDown) in listOf(Triple(login, 2) { login.v<EditTextPhoneCountDownView>(R.id.edit_phone_countdown).startCountDown() },
                Triple(verify, 1) { verify.v<EditTextCountDownView>(R.id.count_down_view).startCountDown() })) {
            val send = a.v<TextView>(R.id.tv_sms_code_send)
            a.tap(R.id.tv_sms_code_send)
            shows(PHONE_INVALID)
            sms(vm(frag(a)), phone, type)
            countDown() // what the screen does on a successful send
            // Right after start the button already shows 59 seconds left.
            assertEquals("59s 后重试", send.text.toString())
            ShadowToast.reset()
            a.tap(R.id.tv_sms_code_send)
            assertNull(toast()) // a tap during the countdown sends nothing
            // Sixty seconds ends the countdown; the button is selected again and offers to resend.
            clock.advanceTimeBy(60, TimeUnit.SECONDS)
            idle()
            assertTrue(send.isSelected)
            assertEquals(str(R.string.str_send_again_msm), send.text.toString())
        }
        // Asking for a type 1 code for an unknown number fails with the not-registered message.
        assertEquals("该手机号未注册", await(appVm().sendSmsCode(newPhone(), 1)).message)
    }

    @Test
    fun forgotPasswordResetThenPasswordLogin() {
        val phone = login()
        val a = open<LoginActivity>()
        a.tap(R.id.tv_psd_login)
        a.tap(R.id.tv_forget_psd)
        val verify = a.go<VerifyUnLoginPhoneActivity>()
        // With a four-digit code typed, the next tap still shows the invalid-phone toast. The real
        // check then goes straight through the view model.
        verify.tap(R.id.tv_next, R.id.et_phone to phone, R.id.edit_sms_code to "1234")
        shows(PHONE_INVALID)
        val vm = vm(verify)
        vm.checkVerificationCode(phone, sms(vm, phone, 1))
        waitUntil { verify.isFinishing }
        val reset = verify.go<ForgetPsdActivity>()
        // Validation order: both fields empty, then only the new one filled, then a mismatch, then
        // a match that finishes with the success toast.
        reset.tap(R.id.tv_sure)
        shows(R.string.str_edit_psd_hint)
        reset.tap(R.id.tv_sure, R.id.edit_new_psd to "secret1")
        shows(R.string.str_edit_psd_hint)
        reset.tap(R.id.tv_sure, R.id.edit_again_new_psd to "secret2")
        shows(R.string.str_again_psd_different_hint)
        reset.tap(R.id.tv_sure, R.id.edit_again_new_psd to "secret1")
        waitUntil { reset.isFinishing }
        shows(R.string.str_reset_psd_suc)
        val b = open<LoginActivity>()
        vm(frag(b)).loginByPassword(phone, "secret1")
        waitUntil { b.isFinishing }
        b.opened<MainActivity>()
    }

    @Test
    fun changePasswordLogsOut() {
        val phone = login()
        val main = open<MainActivity>()
        main.tap(R.id.tv_me)
        main.tap(R.id.tv_account_security)
        val sec = main.go<AccountSecurityActivity>()
        sec.tap(R.id.tv_modify_psd)
        val verify = sec.go<VerifyPhoneActivity>()
        assertEquals(phone, verify.text(R.id.tv_phone_num))
        verify.tap(R.id.btn_submit)
        shows(PHONE_INVALID)
        val vm = vm(frag(verify))
        vm.checkResetCode(phone, sms(vm, phone, 1))
        waitUntil { verify.isFinishing }
        val modify = verify.go<ModifyPsdActivity>()
        modify.tap(R.id.btn_submit, R.id.edit_psd to "12345")
        shows(R.string.str_setting_psd_hint)
        modify.tap(R.id.btn_submit, R.id.edit_psd to "123456", R.id.edit_confirm_psd to "123457")
        shows(R.string.str_again_psd_different_hint)
        modify.tap(R.id.btn_submit, R.id.edit_confirm_psd to "123456")
        // A successful change finishes the modify, security and main screens. Main then starts
        // LoginActivity.
        waitUntil { modify.isFinishing && main.isFinishing && sec.isFinishing }
        shows(R.string.str_modify_psd_suc)
        main.opened<LoginActivity>()
    }

    @Test
    fun meTabShowsUserAndOpensEachEntry() {
        login()
        val main = open<MainActivity>()
        main.tap(R.id.tv_me)
        val me = main.supportFragmentManager.findFragmentByTag(MeFragment.TAG)!!.requireView()
        fun show(id: Int) = me.findViewById<TextView>(id).text.toString()
        assertEquals(str(R.string.str_un_certify), show(R.id.tv_student_identity_certify_info))
        assertEquals(str(R.string.str_not_edit), show(R.id.tv_personal_data_info))
        // The distance loads asynchronously and reads "0.00" for a new user.
        waitUntil { show(R.id.tv_km_num) == "0.00" }
        // Each Me entry has to start its own screen, checked in map order against the shadow's
        // start queue.
        mapOf(R.id.cardview_run_bg to RunningRecordActivity::class.java, R.id.tv_student_identity_certify to IdentityCertifyActivity::class.java,
            R.id.tv_personal_data to UserInfoActivity::class.java, R.id.tv_account_security to AccountSecurityActivity::class.java,
            R.id.tv_feed_back to FeedBackActivity::class.java).forEach { (id, c) ->
            main.tap(id)
            assertEquals(c.name, next(main))
        }
        val u = user!!
        // Saving the user in UserStore updates the fragment with no further request.
        // authentication 2 shows the not-passed text, and fillInfo empties the personal data hint.
        UserStore.get().saveUser(u.uid, u.copy(authentication = 2, studentName = "张三", studentNumber = "2024001", fillInfo = true))
        assertEquals(listOf("张三", "学号：2024001", str(R.string.str_not_pass), ""),
            listOf(R.id.tv_name, R.id.tv_id, R.id.tv_student_identity_certify_info, R.id.tv_personal_data_info).map { show(it) })
        main.tap(R.id.tv_student_identity_certify)
        // With certification not passed, the entry opens the result screen with data = false; with
        // authentication 0 it opens it with data = true.
        val fail = shadowOf(main).nextStartedActivity
        assertEquals(IdentityCertifyResultActivity::class.java.name, fail.component?.className)
        assertFalse(fail.getBooleanExtra("data", true))
        UserStore.get().saveUser(u.uid, u.copy(authentication = 0))
        assertEquals(str(R.string.str_certify), show(R.id.tv_student_identity_certify_info))
        main.tap(R.id.tv_student_identity_certify)
        assertTrue(shadowOf(main).nextStartedActivity.getBooleanExtra("data", false))
    }

    @Test
    fun personalDataPickersSendChangedValues() {
        login()
        val a = open<UserInfoActivity>()
        val vm = vm(frag(a))
        a.pick(R.id.tv_gender_txt, 1)
        waitUntil { user?.sex == 2 }
        assertEquals(str(R.string.str_girl), a.text(R.id.tv_gender))
        val sent = vm.sexResult.value
        a.pick(R.id.tv_gender_txt, 1)
        // Picking the value already set sends nothing, so the result LiveData keeps the same
        // object.
        assertSame(sent, vm.sexResult.value)
        a.pick(R.id.tv_height_txt, 95)
        waitUntil { user?.height == "175" }
        assertEquals("175cm", a.text(R.id.tv_height))
        a.pick(R.id.tv_weight_txt, 40)
        waitUntil { user?.weight == "65" }
        assertEquals("65kg", a.text(R.id.tv_weight))
        // Year position 60, month 4, day 9 give month 5, day 10 in the yyyy-M-d form the user and
        // the screen both show.
        a.pick(R.id.tv_birthday_txt, 60, 4, 9)
        waitUntil { user?.birthday != null }
        val b = user!!.birthday!!
        assertTrue(b, b.matches(Regex("\\d{4}-5-10")))
        assertEquals(b, a.text(R.id.tv_birthday))
        a.pick(R.id.tv_birthday_txt, 60, 1, 30) // 31 February: the server refuses it
        waitUntil { toast() == "生日格式应为 yyyy-M-d" }
        assertEquals(b, user!!.birthday)
        val failed = vm.birthdayResult.value
        a.pick(R.id.tv_birthday_txt, 60, 1, 30) // sent again: the failure reset the value
        // Identity comparison: a new result object proves the same date was sent again.
        waitUntil { vm.birthdayResult.value !== failed }
    }

    @Test
    fun nickname() {
        login()
        val info = open<UserInfoActivity>()
        info.tap(R.id.tv_nick_txt)
        val nick = info.go<SettingNickActivity>()
        // The title bar's right text acts as the save button.
        val save = nick.v<TitleCommonView>(R.id.title_view).getRightTvView()
        save.performClick()
        shows(R.string.str_setting_nick_hint)
        nick.type(R.id.edit_nick, "晨跑者")
        save.performClick()
        waitUntil { nick.isFinishing }
        assertEquals("晨跑者", user?.nickName)
        assertEquals("晨跑者", info.text(R.id.tv_nick))
    }

    private fun chooseAndCrop(a: FragmentActivity) {
        a.tap(R.id.iv_avatar)
        // The picker intent may be started after the click returns, so the test polls for it.
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).nextStartedActivityForResult.intent.action)
        val png = File(app.cacheDir, "pick.png")
        // A 40×20 source image; after cropping, the upload is expected to be 20×20.
        png.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The gallery result is fed straight to the fragment with request code 10002, the code it
        // handles as a picked image.
        frag(a).onActivityResult(10002, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val crop = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(UCropActivity::class.java.name, crop.component?.className)
        // Runs uCrop on the fragment's own crop intent and hands uCrop's result back under
        // REQUEST_CROP, as the system would.
        val c = shadowOf(launch(UCropActivity::class.java, crop).get())
        frag(a).onActivityResult(UCrop.REQUEST_CROP, c.resultCode, c.resultIntent)
    }

    @Test
    fun avatarPickCropUploadShow() {
        login()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = open<UserInfoActivity>()
        chooseAndCrop(a)
        waitUntil { user?.headImgUrl != null }
        val key = user!!.headImgUrl!!
        assertTrue(key, key.startsWith("paofupro/Userprofile/"))
        // The stored key may carry a query, which is dropped before downloading the object from
        // the backend.
        val stored = URL(Backend.server.baseUrl() + key.substringBefore('?')).readBytes()
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(stored, 0, stored.size, size)
        // Only the bounds are decoded, to check the uploaded image is the square crop.
        assertEquals(20 to 20, size.outWidth to size.outHeight)
        waitUntil { user?.avatarUrl == Backend.server.baseUrl() + key }
        waitUntil { a.v<ImageView>(R.id.iv_avatar).drawable is BitmapDrawable }
        val endpoint = System.getProperty("runpay.ossEndpoint")
        // Points uploads at a closed local port so the second upload fails. The old endpoint is
        // put back in finally.
        System.setProperty("runpay.ossEndpoint", "http://127.0.0.1:1")
        try {
            chooseAndCrop(a)
            waitUntil(30) { toast() == "修改失败" }
        } finally {
            System.setProperty("runpay.ossEndpoint", endpoint)
        }
    }

    @Test
    fun studentCertificationAndResult() {
        login()
        val a = open<IdentityCertifyActivity>()
        val vm = vm(a)
        // Schools load on open; the lower levels load one by one after each pick.
        waitUntil { vm.schools.value != null }
        val levels = listOf(R.id.edit_select_school, R.id.edit_select_college, R.id.edit_select_grade, R.id.edit_select_class)
        val hints = listOf(R.string.str_select_school, R.string.str_select_college, R.string.str_select_grade, R.string.str_select_class)
        val lists = listOf(vm.colleges, vm.grades, vm.classes)
        // Picking a college before a school is refused with the select-school hint.
        a.tap(R.id.edit_select_college)
        shows(R.string.str_select_school)
        // At each level, submit names the first empty level. The first item is then picked, and
        // the loop waits for the next level's list before going on.
        levels.forEachIndexed { i, id ->
            a.tap(R.id.btn_submit)
            shows(hints[i])
            a.pick(id, 0)
            assertNotEquals("", a.text(id))
            if (i < 3) waitUntil { lists[i].value?.isSuccess == true }
        }
        // Snapshots of the loaded lists, used to tell when the new school's lists replace them.
        val before = lists.map { it.value }
        val oldCollege = a.text(R.id.edit_select_college)
        a.pick(R.id.edit_select_school, 1)
        // Changing the school clears college, grade and class.
        assertEquals(listOf("", "", ""), levels.drop(1).map { a.text(it) })
        a.tap(R.id.edit_select_college) // before the new school's colleges arrive: none of the old school's
        assertFalse(wheels(ShadowDialog.getLatestDialog()).any { it.visibility == View.VISIBLE && oldCollege in it.displayedValues.orEmpty() })
        ShadowDialog.getLatestDialog().dismiss()
        levels.drop(1).forEachIndexed { i, id ->
            waitUntil { lists[i].value !== before[i] }
            a.pick(id, 0)
        }
        a.tap(R.id.btn_submit)
        shows(R.string.str_edit_name)
        a.tap(R.id.btn_submit, R.id.edit_name to "李四")
        shows(R.string.str_edit_student_id)
        a.tap(R.id.btn_submit, R.id.edit_student_id to "20240002")
        waitUntil { a.isFinishing }
        assertEquals(0, user?.authentication)
        assertEquals("李四", user?.studentName)
        // The result screen reports back over this LiveDataBus channel.
        val bus = LiveDataBus.get().with("key_live_data_int", Int::class.java)
        val ok = a.go<IdentityCertifyResultActivity>()
        ok.tap(R.id.btn_ok)
        assertEquals(1001, bus.value)
        ok.opened<MainActivity>()
        // Cleared so the failure screen's buttons can be told apart.
        bus.value = null
        val fail = open<IdentityCertifyResultActivity>(Intent(app, IdentityCertifyResultActivity::class.java).putExtra("data", false))
        fail.tap(R.id.btn_ok)
        // On failure, OK goes back to certification without posting; back-home posts 1001 and
        // opens MainActivity.
        fail.opened<IdentityCertifyActivity>()
        assertNull(bus.value)
        fail.tap(R.id.tv_back_home)
        assertEquals(1001, bus.value)
        fail.opened<MainActivity>()
    }

    @Test
    fun accountSecurityExitAndClose() {
        val phone = login()
        var main = open<MainActivity>()
        var sec = open<AccountSecurityActivity>()
        assertEquals(phone, sec.text(R.id.tv_phone_num))
        sec.tap(R.id.btn_exit_account)
        // The logout confirmation is the last child fragment of the container fragment.
        val dialog = frag(sec).childFragmentManager.fragments.last().requireView()
        assertEquals(str(R.string.str_logout_dialog), dialog.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        dialog.findViewById<View>(R.id.btn_dialog_ok).performClick()
        // Logging out sets state 108 and finishes both the security and main screens.
        waitUntil { LoginStateCenter.get().value?.state == 108 && sec.isFinishing && main.isFinishing }
        main.opened<LoginActivity>()
        assertTrue(await(appVm().sendSmsCode(phone, 1)).isSuccess) // the account is still there
        val closed = login()
        main = open<MainActivity>()
        sec = open<AccountSecurityActivity>()
        sec.tap(R.id.view_close_account)
        // Closing the account sets state 111, and the closed number then counts as unregistered.
        waitUntil { LoginStateCenter.get().value?.state == 111 && main.isFinishing }
        shows(R.string.str_delete_suc)
        main.opened<LoginActivity>()
        assertEquals("该手机号未注册", await(appVm().sendSmsCode(closed, 1)).message)
    }

    @Test
    fun recreatedScreensKeepOneFragment() {
        login()
        listOf(AccountSecurityActivity::class.java, VerifyUnLoginPhoneActivity::class.java, VerifyPhoneActivity::class.java,
            ModifyPsdActivity::class.java, ForgetPsdActivity::class.java, FeedBackActivity::class.java, UserInfoActivity::class.java,
            SettingNickActivity::class.java, IdentityCertifyActivity::class.java, IdentityCertifyResultActivity::class.java,
            LoginActivity::class.java).forEach { type ->
            val a = launch(type).also { started += it }.recreate().get() as FragmentActivity
            // After recreation the container holds exactly one fragment. A screen that added its
            // fragment again on restore would show two.
            assertEquals(type.simpleName, 1, a.supportFragmentManager.fragments.count { it.id == R.id.fl_container })
        }
    }

    @Test
    fun phoneAndStoragePermissionsAskedWithoutADisposable() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        var granted = false
        // Permissions are granted up front, and granted is checked right after the call, so
        // onGranted has to run before requestPhoneAndStorage returns.
        PermissionHelper.requestPhoneAndStorage(RxPermissions(open<LoginActivity>()), object : PermissionHelper.Callback {
            override fun onGranted() {
                granted = true
            }

            override fun onDenied() {}

            override fun onError() {}
        })
        assertTrue(granted)
    }

    @Test
    fun feedback() {
        val a = open<FeedBackActivity>()
        a.tap(R.id.btn_submit)
        shows(R.string.str_feed_back_hint)
        // Feedback needs no login. The success toast and finish are in place once tap() has
        // drained the looper.
        a.tap(R.id.btn_submit, R.id.edit_feed_back to "跑道很好")
        assertEquals("反馈成功", toast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun smsWidgetsCountDownAfterLeavingAndRejoiningTheWindow() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        login()
        val login = open<LoginActivity>()
        val verify = open<VerifyPhoneActivity>()
        for ((a, id, countDown) in listOf(Triple(login, R.id.edit_phone_countdown) { login.v<EditTextPhoneCountDownView>(R.id.edit_phone_countdown).startCountDown() },
                Triple(verify, R.id.count_down_view) { verify.v<EditTextCountDownView>(R.id.count_down_view).startCountDown() })) {
            val widget = a.v<View>(id)
            val parent = widget.parent as ViewGroup
            val at = parent.indexOfChild(widget)
            parent.removeViewAt(at) // e.g. a page scrolled out of a pager and back
            parent.addView(widget, at)
            countDown()
            // One second after restarting on the reattached widget, the button must read 58s, so
            // the countdown still ticks after the view was detached and added back.
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            idle()
            assertEquals("58s 后重试", a.text(R.id.tv_sms_code_send))
        }
    }

    @Test
    fun logoutDialogComesBackAfterRecreation() {
        login()
        val c = launch(AccountSecurityActivity::class.java).also { started += it }
        c.get().tap(R.id.btn_exit_account)
        c.recreate() // e.g. a rotation: the dialog comes back from the saved state
        idle()
        // The restored dialog again lives under the first fragment's child manager, with both
        // title and content restored.
        val dialog = c.get().supportFragmentManager.fragments[0].childFragmentManager.fragments.last().requireView()
        assertEquals(listOf(str(R.string.str_logout_dialog), "温馨提示"),
            listOf(R.id.tv_dialog_content, R.id.tv_dialog_title).map { dialog.findViewById<TextView>(it).text.toString() })
    }
}
