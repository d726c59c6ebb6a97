package com.mitaza.runpaycampus.running

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.dalvomex.business.AppComponent
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.vo.RunDataVo
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.Backend
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.dialog.NoticeDialogFragment
import com.mitaza.runpaycampus.base.ui.dialog.TipsDialogFragment
import com.mitaza.runpaycampus.follow
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.launch
import com.mitaza.runpaycampus.running.activity.RunMapActivity
import com.mitaza.runpaycampus.running.activity.RunMapDetailActivity
import com.mitaza.runpaycampus.running.activity.RunScreenActivity
import com.mitaza.runpaycampus.running.activity.RunStartActivity
import com.mitaza.runpaycampus.running.dialog.RunStart123DialogFragment
import com.mitaza.runpaycampus.running.dialog.ShareDialogFragment
import com.mitaza.runpaycampus.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Issue 7: the run from the start screen, with locations fed through LocationManager and steps through SensorManager. */
@RunWith(RobolectricTestRunner::class)
class RunJobsTest {
    companion object {
        private var phone = 13700000000L

        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val clock = TestScheduler()
    private val lm get() = app.getSystemService(LocationManager::class.java)
    private val sm get() = app.getSystemService(SensorManager::class.java)
    private val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    private var lat = 30.0

    @Before
    fun setUp() {
        // each test has a new Application (new RxNet, new cache dir); these process-wide caches keep the first one's
        AppComponent.Companion::class.java.getDeclaredField("appComponent").apply { isAccessible = true }.set(AppComponent.Companion, null)
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null).let { (it as MutableMap<*, *>).clear() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(sm).addSensor(stepSensor)
        AppPreferences.setShowRunTipsDialog(false)
        RunPayStore.instance.clear()
        val user = (phone++).toString()
        val engine = AppComponent.getInstance(app).createUserRepository()
        var sent = false
        engine.sendSmsCode(user, 2).subscribe { _ -> sent = true }
        waitUntil { sent }
        engine.loginBySms(user, Backend.server.lastSmsCode(user, 2))
        waitUntil { LoginStateCenter.get().value?.code == 101 }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun tick(seconds: Long = 1) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A GPS fix [metres] north of the last one; fixes less than a second apart are not counted, so wait first. */
    private fun fix(metres: Double = 8.0, accuracy: Float = 5f) {
        if (metres != 0.0) {
            Thread.sleep(1050)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        }
        lat += metres / 111195
        shadowOf(lm).simulateLocation(Location(GPS_PROVIDER).apply {
            latitude = lat; longitude = 120.0; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun steps(total: Float) = shadowOf(sm).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(total)).build())

    private fun run(): JSONObject = JSONObject(AppPreferences.getRunData())

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Control buttons let one click through in 600 ms: [again] waits that long first. */
    private fun click(a: Activity, id: Int, again: Boolean = false) {
        if (again) Thread.sleep(600)
        a.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogs(f: Fragment) = f.childFragmentManager.fragments.filterIsInstance<DialogFragment>()

    private fun send(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** Start screen → startSport → the map screen, with its 3-2-1 dialog open. */
    private fun openMap(): RunMapActivity {
        val start = launch(RunStartActivity::class.java).get()
        click(start, R.id.iv_start_run)
        waitUntil { start.isFinishing }
        return follow(start, RunMapActivity::class.java)
    }

    /** The countdown ends and the location service it starts runs. */
    private fun startRecording(map: Activity): ServiceController<MapLocaltionService> {
        waitUntil { clock.advanceTimeBy(1, TimeUnit.SECONDS); dialogs(mapFragment(map)).isEmpty() }
        val intent = shadowOf(app).nextStartedService
        assertEquals(MapLocaltionService::class.java.name, intent.component?.className)
        return Robolectric.buildService(MapLocaltionService::class.java, intent).create().startCommand(0, 1)
    }

    private fun mapFragment(map: Activity) = (map as FragmentActivity).supportFragmentManager.fragments[0]

    /** While paused, press and hold the lock (finish) button until its progress is full. */
    private fun holdToFinish(map: Activity) {
        click(map, R.id.tv_stop_resume)
        map.findViewById<View>(R.id.tv_lock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    /** A short run of two moving fixes (16 m) and 30 steps, finished while paused. */
    private fun shortRun(vararg thresholds: Pair<String, Any>): Pair<RunMapActivity, ServiceController<MapLocaltionService>> {
        val map = openMap()
        val service = startRecording(map)
        steps(1000f); tick(2)
        fix(0.0); fix(); fix(); steps(1030f); tick()
        val vo = RunPayStore.instance.startRunVo!!
        RunPayStore.instance.startRunVo = vo.copy(minEffectiveMileage = "0.01", minEffectiveGPS = 3.0).let {
            thresholds.fold(it) { v, (k, x) ->
                when (k) {
                    "speed" -> v.copy(minEffectiveSpeed = x as String); "km" -> v.copy(minEffectiveMileage = x as String)
                    "step" -> v.copy(minEffectiveStep = x as Double); "gps" -> v.copy(minEffectiveGPS = x as Double)
                    else -> v.copy(runId = x as String)
                }
            }
        }
        holdToFinish(map)
        return map to service
    }

    private fun serverRecords(): List<Int?> {
        var got: List<Int?>? = null
        AppComponent.getInstance(app).createRunPayRepository().fetchRunOriginalRecords(1)
            .subscribe { r -> got = r.data?.map { it.dataStatus } }
        waitUntil { got != null }
        return got!!
    }

    @Test
    fun startScreenTipsLocationAndStart() {
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        AppPreferences.setShowRunTipsDialog(true)
        val start = launch(RunStartActivity::class.java).get()
        val tips = dialogs(start.supportFragmentManager.fragments[0]).map { it.requireView() }
        assertEquals(listOf(app.getString(R.string.str_app_white_list_tips_content), app.getString(R.string.str_running_warn_content)),
            tips.map { it.findViewById<TextView>(R.id.tv_dialog_content).text.toString() })
        assertFalse(AppPreferences.getShowRunTipsDialog())
        tips[0].findViewById<View>(R.id.btn_dialog_ok).performClick()
        val battery = shadowOf(start).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:" + app.packageName, battery.dataString)

        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false)
        click(start, R.id.iv_start_run)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(start).nextStartedActivity.action)

        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true)
        val token = UserStore.get().accountInfo!!.accessToken
        org.net.rxnet.RxNet.get().setToken("expired")
        click(start, R.id.iv_start_run, again = true)
        waitUntil { toast() != null }
        assertEquals("登录已失效，请重新登录", toast())
        assertNull(RunPayStore.instance.startRunVo)

        org.net.rxnet.RxNet.get().setToken(token)
        click(start, R.id.iv_start_run, again = true)
        waitUntil { start.isFinishing }
        val vo = RunPayStore.instance.startRunVo!!
        assertEquals(listOf("600", "1.0", 500.0, 10.0), listOf(vo.minEffectiveSpeed, vo.minEffectiveMileage, vo.minEffectiveStep, vo.minEffectiveGPS))
        follow(start, RunMapActivity::class.java)
    }

    @Test
    fun countdownClosesAndStartsTheService() {
        val map = openMap()
        val dialog = dialogs(mapFragment(map)).single() as RunStart123DialogFragment
        val image = dialog.requireView().findViewById<ImageView>(R.id.iv_run_down)
        val shown = mutableListOf(shadowOf(image.drawable).createdFromResId)
        while (dialog.isAdded) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(image.drawable).createdFromResId.let { if (shown.lastOrNull() != it) shown += it }
        }
        assertEquals(listOf(R.mipmap.ic_run_down_3, R.mipmap.ic_run_down_2, R.mipmap.ic_run_down_1), shown)
        assertEquals(MapLocaltionService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        val again = launch(RunMapActivity::class.java).get()
        val tap = dialogs(mapFragment(again)).single()
        tap.requireView().findViewById<View>(R.id.tv_star_run).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tap.isAdded)
        assertEquals(MapLocaltionService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun serviceRecordsFixesStepsTimeAndPauses() {
        val sent = mutableListOf<String>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                sent += i.action!!
            }
        }, IntentFilter("runTime").apply { addAction("runLocation") })
        val service = Robolectric.buildService(MapLocaltionService::class.java).create().startCommand(0, 1).get()
        assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.app_name) + "正在记录你的运动",
            shadowOf(shadowOf(service).lastForegroundNotification).contentText)
        steps(1000f); tick(2)
        fix(0.0); fix(); fix(); steps(1030f); tick()
        var r = run()
        assertEquals(listOf(16.0, 30, 3, 1), listOf(r.getDouble("kilometre"), r.getInt("stepCount"), r.getJSONArray("latLngList").length(), r.getInt("GpsAccuracyStatus")))
        assertEquals(listOf("01'02''", "1", 2), listOf(r.getString("speed"), r.getString("energy"), r.getInt("runTimeCount")))
        assertEquals(listOf("runTime", "runTime", "runLocation", "runLocation", "runLocation", "runTime"), sent)

        fix(50.0); tick() // a jump only moves the reference point
        assertEquals(3, run().getJSONArray("latLngList").length())
        send("runStop"); fix(); steps(1050f); tick(2)
        r = run()
        assertEquals(listOf(16.0, 30, 4, 3), listOf(r.getDouble("kilometre"), r.getInt("stepCount"), r.getJSONArray("latLngList").length(), r.getInt("runTimeCount")))
        send("runKeeping"); fix(); steps(1060f); tick()
        r = run()
        assertEquals(listOf(24.0, 40, 5, 4), listOf(r.getDouble("kilometre"), r.getInt("stepCount"), r.getJSONArray("latLngList").length(), r.getInt("runTimeCount")))

        fix(-lat * 111195)
        assertEquals("定位失败，请检查是否开启位置信息", toast())
        send(Intent.ACTION_SCREEN_OFF)
        assertEquals(RunScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun mapShowsLiveFiguresTrackAndControls() {
        val map = openMap()
        startRecording(map)
        steps(1000f); tick(2)
        fix(0.0)
        val first = LatLng(lat, 120.0)
        fix(); fix(); steps(1030f); tick()
        assertEquals(listOf("0.02", "00:00:02", "01'02''", "1", "信号好，数据准确度高"),
            listOf(R.id.tv_km, R.id.tv_total_time, R.id.tv_average_pace, R.id.tv_consume_kcal, R.id.tv_gps_signal).map { text(map, it) })
        val fragment = mapFragment(map)
        assertEquals(first, fragment.field<Marker>("startMarker").position)
        val aMap = fragment.field<Any>("aMap")
        val line = aMap.field<List<com.amap.api.maps.model.Polyline>>("polylines").last().options.points
        assertEquals(first, line.first())
        assertEquals(line.last(), fragment.field<Marker>("runMarker").position)

        click(map, R.id.iv_map_small)
        assertEquals(View.GONE, map.findViewById<View>(R.id.layoutRunFirstView).visibility)
        map.onBackPressed() // back shows the figures again, the run goes on
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.layoutRunFirstView).visibility)
        click(map, R.id.iv_map_small); click(map, R.id.iv_back)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.layoutRunFirstView).visibility)
        aMap.javaClass.getDeclaredField("target").apply { isAccessible = true }.set(aMap, LatLng(0.0, 0.0))
        click(map, R.id.iv_location_icon)
        assertEquals(line.last(), aMap.field<LatLng>("target"))

        click(map, R.id.tv_lock)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.seekbar_unlock).visibility)
        click(map, R.id.iv_map_small)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.layoutRunFirstView).visibility)
        val seek = map.findViewById<SeekBar>(R.id.seekbar_unlock)
        seek.progress = 100
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(View.GONE, seek.visibility)

        click(map, R.id.tv_stop_resume)
        assertEquals(listOf(app.getString(R.string.str_run_pause), app.getString(R.string.str_over)),
            listOf(text(map, R.id.tv_run_state), text(map, R.id.tv_lock)))
        fix(); tick()
        assertEquals("0.02", text(map, R.id.tv_km))
        click(map, R.id.tv_stop_resume)
        assertEquals(app.getString(R.string.str_run_resume), text(map, R.id.tv_run_state))
        fix(); fix(); tick()
        assertEquals("0.03", text(map, R.id.tv_km))
    }

    @Test
    fun finishUploadsAndShowsResult() {
        val (map, service) = shortRun()
        waitUntil { map.findViewById<View>(R.id.layoutRunEndResultView).visibility == View.VISIBLE }
        assertEquals(listOf("0.02", "01'02''", "00:00:02", "1", app.getString(R.string.str_data_normal)),
            listOf(R.id.tv_km_share, R.id.tv_average_pace_share, R.id.tv_total_time_share, R.id.tv_consume_kcal_share, R.id.tv_data_state).map { text(map, it) })
        assertEquals(MapLocaltionService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()
        assertEquals("", AppPreferences.getRunData())
        assertEquals(listOf(1), serverRecords())
        click(map, R.id.tv_complete)
        assertTrue(map.isFinishing)
    }

    @Test
    fun finishQualificationFailures() {
        val cases = listOf(
            arrayOf<Pair<String, Any>>("km" to "1.0") to R.string.str_km_not_reached,
            arrayOf<Pair<String, Any>>("speed" to "10") to R.string.str_speed_not_reached,
            arrayOf<Pair<String, Any>>("step" to 5000.0) to R.string.str_step_not_reached,
            arrayOf<Pair<String, Any>>("gps" to 10.0) to R.string.str_gps_not_reached)
        for ((thresholds, reason) in cases) {
            val (map, service) = shortRun(*thresholds)
            waitUntil { map.findViewById<View>(R.id.layoutRunEndResultView).visibility == View.VISIBLE }
            assertEquals(listOf(app.getString(R.string.str_data_error), app.getString(reason)),
                listOf(text(map, R.id.tv_data_state), text(map, R.id.tv_data_state_fail)))
            service.destroy()
        }
        assertEquals(listOf(5, 4, 3, 2), serverRecords())
    }

    @Test
    fun finishTooShortOrFailedUpload() {
        val map = openMap()
        val service = startRecording(map)
        fix(0.0); tick()
        holdToFinish(map)
        waitUntil { dialogs(mapFragment(map)).isNotEmpty() }
        val tip = dialogs(mapFragment(map)).single() as TipsDialogFragment
        assertTrue(tip.requireView().findViewById<TextView>(R.id.tv_dialog_content).text.startsWith("系统检测到此次运动距离过短"))
        tip.requireView().findViewById<View>(R.id.btn_dialog_ok).performClick()
        assertTrue(map.isFinishing)
        assertEquals("", AppPreferences.getRunData())
        service.destroy()

        val (failed, _) = shortRun("runId" to "999")
        waitUntil { dialogs(mapFragment(failed)).any { it is NoticeDialogFragment } }
        assertEquals("跑步记录不存在", toast())
        dialogs(mapFragment(failed)).single().requireView().findViewById<View>(R.id.btn_dialog_ok).performClick()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.layoutRunEndResultView).visibility)
    }

    @Test
    fun lockScreenShowsRunAndCloses() {
        AppPreferences.saveRunData(RunDataVo(kilometre = 1234.0, runTimeCount = 75, speed = "05'00''", energy = "73").toJsonString())
        val screen = launch(RunScreenActivity::class.java).get()
        app.sendBroadcast(Intent("runTime")); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("1.23", "05'00''", "00:01:15", "73"),
            listOf(R.id.tv_km, R.id.tv_average_pace, R.id.tv_total_time, R.id.tv_consume_kcal).map { text(screen, it) })
        val seek = screen.findViewById<SeekBar>(R.id.seekbar_unlock)
        seek.progress = 60
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(0, seek.progress)
        seek.progress = 100
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertTrue(screen.isFinishing)
        val keyed = launch(RunScreenActivity::class.java).get()
        keyed.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(keyed.isFinishing)
    }

    @Test
    fun mainActivityOffersToResumeAnUnfinishedRun() {
        val now = System.currentTimeMillis()
        fun saved(steps: Long, date: Long) = AppPreferences.saveRunData(RunDataVo(runId = "7", stepCount = steps, date = date,
            minEffectiveSpeed = "600", minEffectiveMileage = "1.0", minEffectiveStep = 500.0, minEffectiveGPS = 10.0).toJsonString())
        fun notice(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<NoticeDialogFragment>()

        saved(20, now)
        var main = launch(MainActivity::class.java).get()
        notice(main).single().requireView().findViewById<View>(R.id.btn_dialog_ok).performClick()
        assertEquals("7", RunPayStore.instance.startRunVo?.runId)
        follow(main, RunMapActivity::class.java)

        main = launch(MainActivity::class.java).get()
        notice(main).single().requireView().findViewById<View>(R.id.btn_dialog_cancel).performClick()
        assertEquals("", AppPreferences.getRunData())

        for ((steps, date) in listOf(20L to now - 4 * 3600_000, 0L to now)) {
            saved(steps, date)
            assertTrue(notice(launch(MainActivity::class.java).get()).isEmpty())
            assertEquals("", AppPreferences.getRunData())
        }
    }

    @Test
    fun shareTheRunFromTheResult() {
        val (map, service) = shortRun()
        waitUntil { map.findViewById<View>(R.id.layoutRunEndResultView).visibility == View.VISIBLE }
        service.destroy()
        val fragment = mapFragment(map)
        val buttons = listOf(R.id.tv_share_weixin, R.id.tv_share_weixin_friend, R.id.tv_share_qq, R.id.tv_share_qq_zone)
        val titles = buttons.map { id ->
            click(map, R.id.tv_share_run, again = true)
            (dialogs(fragment).single() as ShareDialogFragment).requireView().findViewById<View>(id).performClick()
            waitUntil { toast() == app.getString(R.string.share_success) }
            ShadowToast.reset()
            shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TITLE)
        }
        assertEquals(listOf("Wechat", "WechatMoments", "QQ", "QZone"), titles)
        val card = (map.findViewById<ImageView>(R.id.iv_mapView_share).drawable as BitmapDrawable).bitmap
        assertEquals(map.findViewById<View>(R.id.mapView).width, card.width)
        assertEquals(4, File(app.cacheDir, "share").list()!!.size)

        click(map, R.id.tv_share_run, again = true)
        dialogs(fragment).single().requireView().findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialogs(fragment).isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)

        File(app.cacheDir, "share").deleteRecursively(); File(app.cacheDir, "share").writeText("")
        click(map, R.id.tv_share_run, again = true)
        dialogs(fragment).single().requireView().findViewById<View>(R.id.tv_share_qq).performClick()
        waitUntil { toast() == app.getString(R.string.share_fail) }
    }

    @Test
    fun runDetailShowsResultSharesAndCloses() {
        AppRouter.open(app, "app://sportsapp.example/runcampus/map_detail")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(RunMapDetailActivity::class.java.name, intent.component?.className)
        val detail = launch(RunMapDetailActivity::class.java, intent).get()
        assertEquals(listOf(View.VISIBLE, View.GONE),
            listOf(R.id.layoutRunEndResultView, R.id.tv_complete).map { detail.findViewById<View>(it).visibility })
        click(detail, R.id.tv_share_run)
        val share = dialogs(detail.supportFragmentManager.fragments[0]).single()
        share.requireView().findViewById<View>(R.id.tv_share_weixin).performClick()
        waitUntil { toast() == app.getString(R.string.share_success) }
        click(detail, R.id.iv_back)
        assertTrue(detail.isFinishing)
    }
}
