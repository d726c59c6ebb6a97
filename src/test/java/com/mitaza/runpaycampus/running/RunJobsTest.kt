/*
 * Drives the running feature end to end under Robolectric: the start screen, the 3-2-1 countdown,
 * MapLocaltionService recording locations and step counts, the live map screen, finishing with
 * upload and result, the lock screen, resuming a saved run and sharing. Each test logs in a new
 * user in setUp and installs a TestScheduler as the Rx computation scheduler. It then feeds
 * locations through the shadow LocationManager and step totals through the shadow SensorManager.
 * Run time moves only when a test calls tick, which advances that scheduler and then drains the
 * main looper. Results are read back from the run JSON kept by AppPreferences, from view texts,
 * from reflected map fields and from the records the server returns.
 */
package com.mitaza.runpaycampus.running

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.graphics.drawable.BitmapDrawable
import android.hardware.*
import android.location.*
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.core.content.FileProvider
import androidx.fragment.app.*
import com.amap.api.maps.AMap
import com.amap.api.maps.model.*
import com.dalvomex.business.AppComponent
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.vo.*
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.user.engine.datasoure.local.*
import com.mitaza.runpaycampus.*
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.dialog.*
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.running.activity.*
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.net.rxnet.RxNet
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit.SECONDS

/** Issue 7: the run from the start screen; locations go in through LocationManager, steps through SensorManager. */
@RunWith(RobolectricTestRunner::class)
class RunJobsTest {
    companion object {
        /**
         * Post-incremented in setUp, so each test logs in as its own user and serverRecords sees
         * only that test's runs; the current test's own number is phone - 1.
         */
        private var phone = 13710000000L // apart from the phones other test classes register on the shared stub server

        @JvmStatic
        @BeforeClass
        fun backend() {
            // Reading the property once, before any test instance exists, makes whatever its first
            // access sets up happen ahead of every test's login.
            Backend.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Installed in setUp as the computation scheduler, so those timers fire only when a test
     * advances it; JUnit builds a new instance per test, so each test starts at time zero.
     */
    private val clock = TestScheduler() // the Rx timers: countdown and the service's second tick
    private val lm get() = app.getSystemService(LocationManager::class.java)
    private val sm get() = app.getSystemService(SensorManager::class.java)
    /**
     * Registered with the shadow SensorManager in setUp; steps() sends cumulative totals on it, so
     * going from 1000 to 1030 means 30 steps.
     */
    private val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    /**
     * Latitude of the last simulated location; fix() adds to it, and as an instance field it
     * starts again at 30.0 in every test.
     */
    private var lat = 30.0

    @Before
    fun setUp() {
        freshProcess()
        // Set after freshProcess and cleared by RxJavaPlugins.reset in tearDown, so the
        // TestScheduler never carries over into another test.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true)
        // Exempting the app from battery optimisation and turning the tips flag off keeps the
        // start screen from opening tip dialogs; the tip tests switch both back.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(sm).addSensor(stepSensor)
        AppPreferences.setShowRunTipsDialog(false)
        // Logs in with the current number, then moves on to the next one for the following test.
        login((phone++).toString())
    }

    private fun login(user: String) {
        val engine = AppComponent.getInstance(app).createUserRepository()
        var sent = false
        // The same 2 is passed to lastSmsCode, so the code read back matches the one requested.
        engine.sendSmsCode(user, 2).subscribe { _ -> sent = true }
        // The code has to exist on the server before it can be read back.
        waitUntil { sent }
        engine.loginBySms(user, Backend.server.lastSmsCode(user, 2))
        // Login completes asynchronously; the test goes on only once the shared login state
        // reports code 101.
        waitUntil { LoginStateCenter.get().value?.code == 101 }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        endProcess()
    }

    private fun tick(seconds: Long = 1) {
        // Fires every Rx timer due in the span, e.g. tick(2) lets the service's per-second tick
        // run twice; idling afterwards runs the UI work those timers posted before any assert.
        clock.advanceTimeBy(seconds, SECONDS)
        looper.idle()
    }

    /** A fix [metres] north of the last; the client asks for one each 6 s and the app drops fixes under 1 s apart. */
    private fun fix(metres: Double = 8.0, accuracy: Float? = 5f, mock: Boolean = false) {
        // Skipped for the start location (metres 0.0); otherwise sleeping 1050 ms keeps real
        // timestamps over 1 s apart and idling 6 s lets the client's next request come due.
        if (metres != 0.0) Thread.sleep(1050).also { looper.idleFor(Duration.ofSeconds(6)) }
        // One degree of latitude is taken as 111195 m, so the default 8 m adds about 0.0000719
        // degrees.
        lat += metres / 111195
        shadowOf(lm).simulateLocation(Location(GPS_PROVIDER).apply {
            // With accuracy null the Location carries no accuracy at all; isMock marks it as
            // coming from a mock provider.
            latitude = lat; longitude = 120.0; if (accuracy != null) this.accuracy = accuracy; isMock = mock
            // Wall-clock and elapsed-realtime stamps are both set to now, so the location is
            // current when the app receives it.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        looper.idle()
    }

    private fun steps(total: Float) = shadowOf(sm).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(total)).build())

    /**
     * Parses the stored run JSON and returns the values for the given keys in order;
     * JSONObject.get throws if a key is absent.
     */
    private fun run(vararg keys: String) = JSONObject(AppPreferences.getRunData()).let { r -> keys.map { r.get(it) } }

    private fun v(a: Activity, id: Int) = a.findViewById<View>(id)

    private fun text(a: Activity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it).text.toString() }

    /** Control buttons let one click through in 600 ms: [again] waits that long first. */
    private fun click(a: Activity, id: Int, again: Boolean = false) {
        if (again) Thread.sleep(600)
        v(a, id).performClick()
        looper.idle()
    }

    private fun dialogs(f: Fragment) = f.childFragmentManager.fragments.filterIsInstance<DialogFragment>()

    private fun tap(d: Fragment, id: Int) = d.requireView().findViewById<View>(id).performClick().also { looper.idle() }

    private fun send(action: String) = app.sendBroadcast(Intent(action)).also { looper.idle() }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Takes the first fragment as the screen's fragment; recreatedScreensKeepOneFragment checks
     * that the container holds only one.
     */
    private fun mapFragment(map: Activity) = (map as FragmentActivity).supportFragmentManager.fragments[0]

    /** Start screen → startSport → the map screen, its 3-2-1 dialog open. */
    private fun openMap(start: RunStartActivity = launch(RunStartActivity::class.java).get()): RunMapActivity {
        click(start, R.id.iv_start_run)
        // Starting a run finishes the start screen; follow() then yields the map screen it
        // started.
        waitUntil { start.isFinishing }
        return follow(start, RunMapActivity::class.java)
    }

    /** The countdown ends; the location service it starts runs. */
    private fun startRecording(map: Activity): ServiceController<MapLocaltionService> {
        // Advances one second at a time until the countdown dialog is gone, since it closes only
        // when its timer runs out.
        waitUntil { clock.advanceTimeBy(1, SECONDS); dialogs(mapFragment(map)).isEmpty() }
        // Robolectric records a started service without running it, so the intent the app sent is
        // used to build, create and start the service by hand.
        return Robolectric.buildService(MapLocaltionService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    /** Pause, then press and hold the lock (finish) button. */
    private fun holdToFinish(map: Activity) {
        click(map, R.id.tv_stop_resume)
        // Only ACTION_DOWN is sent, with no up, so the button sees a press that is still held.
        v(map, R.id.tv_lock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    /** Two moving fixes (16 m) and 30 steps in 2 s, finished against the thresholds [vo] keeps. */
    private fun shortRun(vo: (StartRunVo) -> StartRunVo = { it }): Pair<RunMapActivity, ServiceController<MapLocaltionService>> {
        val map = openMap()
        val service = startRecording(map)
        // The first step total is the baseline; tick(2) adds two seconds of run time.
        steps(1000f); tick(2)
        // fix(0.0) sets the start point, two 8 m moves make 16 m, and 1030 - 1000 gives 30 steps.
        fix(0.0); fix(); fix(); steps(1030f); tick()
        // Thresholds are changed after recording and before finishing: 0.01 km lets the 16 m pass,
        // and vo can then push any one field out of reach.
        RunPayStore.instance.startRunVo = vo(RunPayStore.instance.startRunVo!!.copy(minEffectiveMileage = "0.01", minEffectiveGPS = 3.0))
        holdToFinish(map)
        // Either the result view or a dialog ends the wait, because a short or failed run shows a
        // dialog.
        waitUntil { v(map, R.id.layoutRunEndResultView).visibility == View.VISIBLE || dialogs(mapFragment(map)).isNotEmpty() }
        return map to service
    }

    private fun serverRecords(): List<Int?> {
        var got: List<Int?>? = null
        // Keeps only each record's dataStatus from page 1.
        AppComponent.getInstance(app).createRunPayRepository().fetchRunOriginalRecords(1).subscribe { r -> got = r.data?.map { it.dataStatus } }
        waitUntil { got != null }
        return got!!
    }

    @Test
    fun startScreenTipsLocationAndStart() {
        // Undoes setUp's choices so both tip dialogs appear.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        AppPreferences.setShowRunTipsDialog(true)
        val start = launch(RunStartActivity::class.java).get()
        val tips = dialogs(start.supportFragmentManager.fragments[0])
        assertEquals(listOf(R.string.str_app_white_list_tips_content, R.string.str_running_warn_content).map { app.getString(it) },
            tips.map { it.requireView().findViewById<TextView>(R.id.tv_dialog_content).text.toString() })
        // The flag is cleared once the tips are shown, so they come only once.
        assertFalse(AppPreferences.getShowRunTipsDialog())
        tap(tips[0], R.id.btn_dialog_ok)
        val battery = shadowOf(start).nextStartedActivity
        // OK on the battery tip opens the system screen for this package.
        assertEquals(listOf(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package:" + app.packageName), listOf(battery.action, battery.dataString))

        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false)
        // With both providers off, starting opens location settings instead of a run.
        click(start, R.id.iv_start_run)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(start).nextStartedActivity.action)

        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true)
        // An unusable token makes the start request fail with the expected toast and no StartRunVo
        // stored.
        RxNet.get().setToken("expired")
        // again waits out the 600 ms click throttle after the previous click.
        click(start, R.id.iv_start_run, again = true)
        waitUntil { toast() != null }
        assertEquals("登录已失效，请重新登录", toast())
        assertNull(RunPayStore.instance.startRunVo)

        // phone - 1 is the number setUp used, so the same user logs in again to replace the bad
        // token.
        login("" + (phone - 1))
        // The start button was last clicked less than 600 ms ago.
        Thread.sleep(600)
        openMap(start)
        val vo = RunPayStore.instance.startRunVo!!
        // Thresholds as the start request returned them; shortRun later overrides mileage and GPS.
        assertEquals(listOf("600", "1.0", 500.0, 10.0), listOf(vo.minEffectiveSpeed, vo.minEffectiveMileage, vo.minEffectiveStep, vo.minEffectiveGPS))

        // the run tab of the main screen opens the start screen
        shadowOf(app).grantPermissions(WAKE_LOCK, ACCESS_WIFI_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
            ACCESS_NOTIFICATION_POLICY, ACTIVITY_RECOGNITION)
        val main = launch(MainActivity::class.java).get()
        click(main, R.id.tv_paobu)
        follow(main, RunStartActivity::class.java)
    }

    @Test
    fun countdownClosesAndStartsTheService() {
        val map = openMap()
        val dialog = dialogs(mapFragment(map)).single()
        val image = dialog.requireView().findViewById<ImageView>(R.id.iv_run_down)
        // Records the countdown image's resource id, adding one only when it changes.
        val shown = mutableListOf(shadowOf(image.drawable).createdFromResId)
        while (dialog.isAdded) {
            clock.advanceTimeBy(1, SECONDS)
            // A short idle per second lets each image be set before the next step.
            looper.idleFor(Duration.ofMillis(50))
            shadowOf(image.drawable).createdFromResId.let { if (shown.last() != it) shown += it }
        }
        assertEquals(listOf(R.mipmap.ic_run_down_3, R.mipmap.ic_run_down_2, R.mipmap.ic_run_down_1), shown)
        // After the last image the dialog closes and the service is started.
        assertEquals(MapLocaltionService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // A second map screen checks that tapping start skips the countdown and still starts the
        // service.
        val tapped = dialogs(mapFragment(launch(RunMapActivity::class.java).get())).single()
        tap(tapped, R.id.tv_star_run)
        assertFalse(tapped.isAdded)
        assertEquals(MapLocaltionService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun serviceRecordsFixesStepsTimeAndPauses() {
        val sent = mutableListOf<String>()
        // Records the order of the service's broadcasts.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                sent += i.action!!
            }
        }, IntentFilter("runTime").apply { addAction("runLocation") })
        val service = Robolectric.buildService(MapLocaltionService::class.java).create().startCommand(0, 1).get()
        // The service runs in the foreground with id 1001 and the recording notification.
        assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.app_name) + "正在记录你的运动", shadowOf(shadowOf(service).lastForegroundNotification).contentText)
        steps(1000f); tick(2)
        fix(0.0); fix(); fix(); steps(1030f); tick()
        val keys = arrayOf("kilometre", "stepCount", "runTimeCount")
        // 16.0 is metres from two 8 m moves after the start location, 30 is 1030 - 1000.
        assertEquals(listOf(16.0, 30, 2, "01'02''", "1", 1), run(*keys, "speed", "energy", "GpsAccuracyStatus"))
        // One track point per accepted location, the start point included.
        assertEquals(3, (run("latLngList")[0] as org.json.JSONArray).length())
        // tick(2) sends runTime twice, each location one runLocation, then tick() one more
        // runTime.
        assertEquals(listOf("runTime", "runTime", "runLocation", "runLocation", "runLocation", "runTime"), sent)
        fix(mock = true) // a mock location provider's fix is not counted
        // The mock location adds neither distance nor a track point.
        assertEquals(listOf(16.0, 3), listOf(run("kilometre")[0], (run("latLngList")[0] as org.json.JSONArray).length()))

        fix(50.0); tick() // a jump only moves the reference point
        assertEquals(3, (run("latLngList")[0] as org.json.JSONArray).length())
        // While paused by runStop, the move and the 20 steps up to 1050 add no distance or steps,
        // yet one run second and one track point are still added.
        send("runStop"); fix(); steps(1050f); tick(2)
        assertEquals(listOf(16.0, 30, 3), run(*keys))
        assertEquals(4, (run("latLngList")[0] as org.json.JSONArray).length())
        send("runKeeping"); fix(); steps(1060f); tick()
        // After runKeeping the next 8 m and the 10 steps from 1050 to 1060 count: 24.0 m and 40
        // steps.
        assertEquals(listOf(24.0, 40, 4), run(*keys))

        // Moves latitude back to 0.0; the test expects that location to raise the location-failure
        // toast.
        fix(-lat * 111195)
        assertEquals("定位失败，请检查是否开启位置信息", toast())
        // Screen off opens the lock-screen activity.
        send(Intent.ACTION_SCREEN_OFF)
        assertEquals(RunScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun mapShowsLiveFiguresTrackAndControls() {
        val map = openMap()
        startRecording(map)
        steps(1000f); tick(2)
        fix(0.0)
        // Position of the start location, expected on the start marker and as the track's first
        // point.
        val first = LatLng(lat, 120.0)
        fix(); fix(); steps(1030f); tick()
        // 16 m shows as 0.02 km.
        assertEquals(listOf("0.02", "00:00:02", "01'02''", "1", "信号好，数据准确度高"),
            text(map, R.id.tv_km, R.id.tv_total_time, R.id.tv_average_pace, R.id.tv_consume_kcal, R.id.tv_gps_signal))
        val fragment = mapFragment(map)
        val aMap = fragment.field<Any>("aMap")
        // Read by reflection from the map object; the last polyline is the current track.
        val line = aMap.field<List<Polyline>>("polylines").last().options.points
        assertEquals(listOf(first, first, line.last()),
            listOf(fragment.field<Marker>("startMarker").position, line.first(), fragment.field<Marker>("runMarker").position))

        val figures = v(map, R.id.layoutRunFirstView)
        click(map, R.id.iv_map_small)
        assertEquals(View.GONE, figures.visibility)
        map.onBackPressed() // back shows the figures again, the run goes on
        assertEquals(View.VISIBLE, figures.visibility)
        click(map, R.id.iv_map_small); click(map, R.id.iv_back)
        assertEquals(View.VISIBLE, figures.visibility)
        // Moves the camera target away so the location button's effect shows.
        aMap.javaClass.getDeclaredField("target").apply { isAccessible = true }.set(aMap, LatLng(0.0, 0.0))
        click(map, R.id.iv_location_icon)
        // The location button recentres on the latest track point.
        assertEquals(line.last(), aMap.field<LatLng>("target"))

        // Lock shows the unlock slider; while locked, map-small leaves the figures visible.
        click(map, R.id.tv_lock)
        val seek = map.findViewById<SeekBar>(R.id.seekbar_unlock)
        assertEquals(View.VISIBLE, seek.visibility)
        click(map, R.id.iv_map_small)
        assertEquals(View.VISIBLE, figures.visibility)
        seek.progress = 100
        // A full slide unlocks and hides the slider.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(View.GONE, seek.visibility)

        click(map, R.id.tv_stop_resume)
        // Paused: the state text changes and the lock button becomes the finish button.
        assertEquals(listOf(R.string.str_run_pause, R.string.str_over).map { app.getString(it) }, text(map, R.id.tv_run_state, R.id.tv_lock))
        fix(); tick()
        // A location while paused adds no distance.
        assertEquals(listOf("0.02"), text(map, R.id.tv_km))
        click(map, R.id.tv_stop_resume)
        assertEquals(listOf(app.getString(R.string.str_run_resume)), text(map, R.id.tv_run_state))
        fix(); fix(); tick()
        assertEquals(listOf("0.03"), text(map, R.id.tv_km))
        fix(accuracy = 30f); tick()
        // Accuracy of 30 m reads as a weak signal.
        assertEquals(listOf("信号弱，数据准确度差"), text(map, R.id.tv_gps_signal))
        fix(accuracy = null); tick() // no GPS status: judged by the accuracy kept
        assertEquals(listOf("信号一般，数据准确度良好"), text(map, R.id.tv_gps_signal))
    }

    @Test
    fun finishUploadsAndShowsResult() {
        val (map, service) = shortRun()
        assertEquals(listOf("0.02", "01'02''", "00:00:02", "1", app.getString(R.string.str_data_normal)),
            text(map, R.id.tv_km_share, R.id.tv_average_pace_share, R.id.tv_total_time_share, R.id.tv_consume_kcal_share, R.id.tv_data_state))
        // Finishing stops the service.
        assertEquals(MapLocaltionService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        // Destroyed by hand, since Robolectric only records the stop.
        service.destroy()
        assertEquals("", AppPreferences.getRunData()) // nothing left to resume
        // One record with status 1 for a run that met every threshold.
        assertEquals(listOf(1), serverRecords())
        click(map, R.id.tv_complete)
        // Complete closes the map screen.
        assertTrue(map.isFinishing)
    }

    @Test
    fun finishWithACommaDecimalLocale() {
        val locale = Locale.getDefault()
        // The German locale formats decimals with a comma; the shown distance and the upload must
        // still work.
        Locale.setDefault(Locale.GERMANY)
        try {
            val (map, service) = shortRun()
            assertEquals(listOf("0.02", app.getString(R.string.str_data_normal)), text(map, R.id.tv_km_share, R.id.tv_data_state))
            service.destroy()
            assertEquals(listOf(1), serverRecords())
        } finally {
            // Restored even if the run fails, since the default locale is shared by the whole JVM.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun finishQualificationFailures() {
        // Each case puts one threshold beyond what shortRun records, e.g. 1.0 km against 16 m,
        // 5000 steps against 30.
        val cases = listOf<Pair<(StartRunVo) -> StartRunVo, Int>>(
            { v: StartRunVo -> v.copy(minEffectiveMileage = "1.0") } to R.string.str_km_not_reached,
            { v: StartRunVo -> v.copy(minEffectiveSpeed = "10") } to R.string.str_speed_not_reached,
            { v: StartRunVo -> v.copy(minEffectiveStep = 5000.0) } to R.string.str_step_not_reached,
            { v: StartRunVo -> v.copy(minEffectiveGPS = 10.0) } to R.string.str_gps_not_reached)
        for ((vo, reason) in cases) {
            val (map, service) = shortRun(vo)
            assertEquals(listOf(R.string.str_data_error, reason).map { app.getString(it) }, text(map, R.id.tv_data_state, R.id.tv_data_state_fail))
            service.destroy()
        }
        // One record per case; the statuses come back as 5, 4, 3, 2.
        assertEquals(listOf(5, 4, 3, 2), serverRecords())
    }

    @Test
    fun finishTooShortOrFailedUpload() {
        val map = openMap()
        val service = startRecording(map)
        // Only the start location, so the distance stays zero.
        fix(0.0); tick()
        holdToFinish(map)
        waitUntil { dialogs(mapFragment(map)).isNotEmpty() }
        val tip = dialogs(mapFragment(map)).single() as TipsDialogFragment
        // The too-short tip; OK ends the run with no result and clears the saved data.
        assertTrue(tip.requireView().findViewById<TextView>(R.id.tv_dialog_content).text.startsWith("系统检测到此次运动距离过短"))
        tap(tip, R.id.btn_dialog_ok)
        assertTrue(map.isFinishing)
        assertEquals("", AppPreferences.getRunData())
        service.destroy()

        // A runId the server does not know makes the upload fail with its error toast; dismissing
        // the notice still leaves the result shown.
        val (failed, _) = shortRun { it.copy(runId = "999") }
        assertEquals("跑步记录不存在", toast())
        tap(dialogs(mapFragment(failed)).single() as NoticeDialogFragment, R.id.btn_dialog_ok)
        assertEquals(View.VISIBLE, v(failed, R.id.layoutRunEndResultView).visibility)
    }

    @Test
    fun lockScreenShowsRunAndCloses() {
        // kilometre is in metres: 1234 m shows as 1.23 km, and 75 s as 00:01:15.
        AppPreferences.saveRunData(RunDataVo(kilometre = 1234.0, runTimeCount = 75, speed = "05'00''", energy = "73").toJsonString())
        val screen = launch(RunScreenActivity::class.java).get()
        // The screen refreshes from the saved data on runTime.
        send("runTime")
        assertEquals(listOf("1.23", "05'00''", "00:01:15", "73"), text(screen, R.id.tv_km, R.id.tv_average_pace, R.id.tv_total_time, R.id.tv_consume_kcal))
        val seek = screen.findViewById<SeekBar>(R.id.seekbar_unlock)
        for (p in listOf(60, 100)) {
            seek.progress = p
            shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
            // Progress 60 springs back to 0 and 100 finishes the screen; progress % 100 is 0 in
            // both cases.
            assertEquals(listOf(p == 100, 0), listOf(screen.isFinishing, seek.progress % 100)) // a short slide falls back
        }
        val keyed = launch(RunScreenActivity::class.java).get()
        // Volume up closes it too.
        keyed.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(keyed.isFinishing)
    }

    @Test
    fun mainActivityOffersToResumeAnUnfinishedRun() {
        val now = System.currentTimeMillis()
        // Saves an unfinished run; its steps and date decide whether it is offered.
        fun save(steps: Long, date: Long) = AppPreferences.saveRunData(RunDataVo(runId = "7", stepCount = steps, date = date,
            minEffectiveSpeed = "600", minEffectiveMileage = "1.0", minEffectiveStep = 500.0, minEffectiveGPS = 10.0).toJsonString())
        fun notice(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<NoticeDialogFragment>()

        save(20, now)
        var main = launch(MainActivity::class.java).get()
        // OK restores the StartRunVo from saved data and reopens the map screen.
        tap(notice(main).single(), R.id.btn_dialog_ok)
        assertEquals("7", RunPayStore.instance.startRunVo?.runId)
        follow(main, RunMapActivity::class.java)

        main = launch(MainActivity::class.java).get()
        tap(notice(main).single(), R.id.btn_dialog_cancel)
        // Cancel throws the saved run away.
        assertEquals("", AppPreferences.getRunData())

        // Neither a run saved 4 hours ago (4 × 3,600,000 ms) nor one with 0 steps is offered, and
        // both are cleared.
        for ((steps, date) in listOf(20L to now - 4 * 3600_000, 0L to now)) {
            save(steps, date)
            assertTrue(notice(launch(MainActivity::class.java).get()).isEmpty())
            assertEquals("", AppPreferences.getRunData())
        }
    }

    @Test
    fun shareTheRunFromTheResult() {
        val (map, service) = shortRun()
        service.destroy()
        val fragment = mapFragment(map)
        // Each share waits out the click throttle, then picks a target in the share dialog.
        fun share(button: Int) = click(map, R.id.tv_share_run, again = true).also { tap(dialogs(fragment).single(), button) }
        val titles = listOf(R.id.tv_share_weixin, R.id.tv_share_weixin_friend, R.id.tv_share_qq, R.id.tv_share_qq_zone).map {
            share(it)
            waitUntil { toast() == app.getString(R.string.share_success) }
            // Clearing the toast keeps the next wait from matching this one.
            ShadowToast.reset()
            shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TITLE)
        }
        assertEquals(listOf("Wechat", "WechatMoments", "QQ", "QZone"), titles)
        // The share card bitmap is as wide as the map view.
        val card = (map.findViewById<ImageView>(R.id.iv_mapView_share).drawable as BitmapDrawable).bitmap
        assertEquals(v(map, R.id.mapView).width, card.width)
        // One image file is written per share.
        assertEquals(4, File(app.cacheDir, "share").list()!!.size)

        share(R.id.tv_cancel)
        assertTrue(dialogs(fragment).isEmpty())
        // Cancel closes the dialog without starting anything.
        assertNull(shadowOf(app).nextStartedActivity)

        // A plain file at the share directory's path stops the image from being written, so
        // sharing reports failure.
        File(app.cacheDir, "share").apply { deleteRecursively(); writeText("") } // the image cannot be written
        share(R.id.tv_share_qq)
        waitUntil { toast() == app.getString(R.string.share_fail) }
    }

    @Test
    fun runDetailShowsResultSharesAndCloses() {
        AppRouter.open(app, "app://sportsapp.example/runcampus/map_detail")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(RunMapDetailActivity::class.java.name, intent.component?.className)
        // Launched with the intent the router produced.
        val screen = launch(RunMapDetailActivity::class.java, intent)
        val detail = screen.get()
        // The result is shown while the complete button is hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.layoutRunEndResultView, R.id.tv_complete).map { v(detail, it).visibility })
        click(detail, R.id.tv_share_run)
        tap(dialogs(detail.supportFragmentManager.fragments[0]).single(), R.id.tv_share_weixin)
        waitUntil { toast() == app.getString(R.string.share_success) }
        click(detail, R.id.iv_back)
        assertTrue(detail.isFinishing)
        // A marker added just before teardown, so its removal can be seen.
        val aMap = mapFragment(detail).field<AMap>("aMap").apply { addMarker(MarkerOptions().position(LatLng(lat, 120.0))) }
        screen.pause().stop().destroy()
        assertTrue(aMap.field<List<Marker>>("markers").isEmpty()) // the map view is destroyed with the screen
    }

    @Test
    fun recreatedScreensKeepOneFragment() {
        for (type in listOf(RunStartActivity::class.java, RunMapActivity::class.java, RunMapDetailActivity::class.java, RunScreenActivity::class.java)) {
            val screen = launch(type).recreate().get() as FragmentActivity
            // After recreation each screen still holds exactly one fragment in its container, so
            // restoring does not add a second.
            assertEquals(type.simpleName, 1, screen.supportFragmentManager.fragments.count { it.id == R.id.fl_container })
        }
        val map = launch(RunMapActivity::class.java).recreate().get()
        click(map, R.id.iv_map_small)
        map.onBackPressed() // reaches the restored fragment
        assertEquals(View.VISIBLE, v(map, R.id.layoutRunFirstView).visibility)
    }

    @Test
    fun startTipsComeBackAfterRecreationAndOkCloses() {
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        AppPreferences.setShowRunTipsDialog(true)
        val c = launch(RunStartActivity::class.java)
        c.recreate() // e.g. a rotation: the dialogs come back from the saved state
        looper.idle()
        // Only the first two dialogs are checked.
        val tips = dialogs(c.get().supportFragmentManager.fragments[0]).take(2)
        fun shown(d: Fragment, id: Int) = d.requireView().findViewById<TextView>(id).text.toString()
        // Both restored dialogs keep their texts, the title included.
        assertEquals(listOf(R.string.str_app_white_list_tips_content, R.string.str_running_warn_content, R.string.str_running_warn_title).map { app.getString(it) },
            listOf(shown(tips[0], R.id.tv_dialog_content), shown(tips[1], R.id.tv_dialog_content), shown(tips[1], R.id.tv_dialog_title)))
        tap(tips[0], R.id.btn_dialog_ok) // its listener is gone; OK still closes it
        assertFalse(tips[0].isAdded)
    }

    @Test
    fun openMapHandsTheTaskToTheMapPage() {
        // The task type goes in as the Int 2 and comes out as the string "2"; all four extras are
        // read as strings.
        AppRouter.openMap(app, "task", "7", 2, "9")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(RunMapActivity::class.java.name, intent.component?.className)
        assertEquals(listOf("task", "7", "2", "9"), listOf("runFlag", "taskId", "taskType", "taskRecordId").map { intent.getStringExtra(it) })
    }
}
