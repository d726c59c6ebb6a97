/*
 * A foreground service records one run. It restores or starts a RunDataVo from AppPreferences,
 * ticks once a second to advance run time and steps from StepCounter, and turns AMap location
 * fixes into distance, pace and calories. Each change is saved with persistRunData and announced
 * with a "runTime" or "runLocation" broadcast. The paused flag is shared by the timer, the
 * location listener and RunActionReceiver, which sets it from "runStop" and "runKeeping"
 * broadcasts. onCreate restores data and starts the timer, onStartCommand goes foreground and
 * starts location updates, and onDestroy releases all of it.
 */
package com.mitaza.runpaycampus.running

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import cn.velrovo.utilscore.logging.Logger
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.vo.LocationSaveDataVo
import com.dalvomex.business.runpay.vo.RunDataVo
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.hjq.toast.ToastUtils
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.running.activity.RunMapActivity
import com.mitaza.runpaycampus.running.activity.RunScreenActivity
import com.mitaza.runpaycampus.util.RunMetrics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class MapLocaltionService : Service() {

    private var actionFilter: IntentFilter? = null
    private var receiver: RunActionReceiver? = null
    private var runData: RunDataVo? = null
    /**
     * Reference point for the next distance step. A valid fix can replace it even when that fix
     * adds no distance.
     */
    private var lastLocation: LocationSaveDataVo? = null
    private var locationList: MutableList<LocationSaveDataVo>? = null
    private var stepCounter: StepCounter? = null
    /**
     * StepCounter reading taken as the session baseline. The value -1 means no baseline has been
     * captured yet.
     */
    private var stepStart = 0
    /**
     * Whole seconds of running. It is restored from saved runTimeCount and copied into runData
     * before each increment.
     */
    private var runTime = 0L
    /**
     * Steps counted so far: restored steps plus sensor steps since the baseline, minus steps taken
     * while paused.
     */
    private var stepOffset = 0
    private var paused = false
    /**
     * Total steps taken during all pauses so far. It is subtracted once running resumes.
     */
    private var stepPauseCount = 0
    private var stepLastSaved = 0
    /**
     * Step count restored from preferences, so a recreated service continues the saved count.
     */
    private var savedStepCount = 0
    private var timerDisposable: Disposable? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private val locationListener: AMapLocationListener
    private var notificationManager: NotificationManager? = null
    private var channelCreated = false

    init {
        locationListener = object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                try {
                    // Fixes that arrive before restoreRunData, or after onDestroy has cleared
                    // runData, are dropped.
                    if(runData == null || locationList == null){
                        return
                    }

                    if(aMapLocation != null){
                        Logger.info("定位信息，精度：${aMapLocation.accuracy}地址：${aMapLocation.address}")
                        // A non-positive latitude or longitude counts as a failed fix. It shows a
                        // toast and changes neither the track nor lastLocation.
                        if(aMapLocation.latitude <= 0 || aMapLocation.longitude <= 0){
                            ToastUtils.show("定位失败，请检查是否开启位置信息")
                        }else{
                            runData?.accuracy = aMapLocation.accuracy
                            runData?.gpsAccuracyStatus = aMapLocation.gpsAccuracyStatus

                            //添加信息更新地图图形
                            val currentTime = System.currentTimeMillis()
                            val newPoint = LocationSaveDataVo(aMapLocation.latitude, aMapLocation.longitude, currentTime)
                            if(lastLocation == null) {
                                lastLocation = newPoint
                            }
                            // locationList is reset on every restore, so the first fix of a
                            // session is added as a track point with no distance. It is appended
                            // to any restored latLngList.
                            if(locationList!!.size <= 0){
                                lastLocation = newPoint

                                locationList?.add(lastLocation!!)
                                runData?.latLngList?.add(lastLocation!!)
                                persistRunData()

                                sendBroadcast(Intent("runLocation"))
                                Logger.info("定位第一个定位点：${lastLocation?.latitude}***${lastLocation?.longitude}")
                            }else {
                                //1：计入距离；2、3：只更新参考点
                                when (RunMetrics.classifyMovement(lastLocation, newPoint)) {
                                    1 -> {
                                        // While paused, the point is still recorded and becomes
                                        // the reference, so movement during the pause is never
                                        // added to the distance later.
                                        if(!paused) {
                                            var distance = runData?.kilometre ?: 0.0
                                            distance += calculateDistance(lastLocation, newPoint)

                                            runData?.kilometre = Math.abs(distance)
                                            runData?.run {
                                                // Pace is computed from the accumulated kilometre
                                                // value and the elapsed runTimeCount.
                                                speed = RunMetrics.formatPace(runData!!.kilometre, runData!!.runTimeCount)
                                            }

                                            var sex: Int? = null
                                            UserStore.UserStoreAccess.instance.getUser()?.also {
                                                sex = it.sex
                                            }
                                            runData?.run {
                                                // A user whose sex equals 1 gets factor 63.0. Any
                                                // other value, or no user, gets 57.0. The kilometre
                                                // value is divided by 1000 first, for example 2500.0
                                                // becomes 2.5.
                                                energy = RunMetrics.calculateCalories(if(sex == null || 1 != sex) 57.0 else 63.0, runData!!.kilometre / 1000)
                                            }
                                        }

                                        locationList?.add(lastLocation!!)
                                        runData?.latLngList?.add(newPoint)
                                        // The reference moves to the new point only after both
                                        // lists are updated.
                                        lastLocation = newPoint
                                        persistRunData()

                                        val intent = Intent()
                                        intent.action = "runLocation"
                                        //FLAG_RECEIVER_INCLUDE_BACKGROUND
                                        intent.addFlags(0x01000000)
                                        sendBroadcast(intent)
                                    }
                                    2,
                                    3 -> lastLocation = newPoint
                                }
                            }
                        }
                    }
                }catch (e: Exception){
                    // Any exception while handling a fix is logged and swallowed, so one bad fix
                    // does not stop later ones.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // One receiver handles screen on/off plus this app's pause ("runStop") and resume
        // ("runKeeping") actions.
        actionFilter = IntentFilter()
        actionFilter?.run {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction("runStop")
            addAction("runKeeping")
        }
        receiver = RunActionReceiver()
        // From API 33 the receiver is registered as not exported. Older versions use the plain
        // overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, actionFilter, Context.RECEIVER_NOT_EXPORTED)
        }else {
            registerReceiver(receiver, actionFilter)
        }
        Logger.error("启动定位计步服务")

        // Restoring also starts the timer, so time and step ticks begin here, before location
        // updates start in onStartCommand.
        restoreRunData()
    }

    private fun restoreRunData() {
        runData = RunDataVo()
        lastLocation = null
        locationList = mutableListOf()

        runData!!.isRun = true
        val value = AppPreferences.getRunData()
        // A saved run exists, so the service resumes it. A missing or malformed key throws and is
        // caught. Fields read before the failure keep their new values and the rest keep defaults.
        if(value.isNotEmpty()){
            try {
                val jsonObject = JSONObject(value)
                runTime = jsonObject.getLong("runTimeCount")
                savedStepCount = jsonObject.getInt("stepCount")
                if(runData != null){
                    runData!!.stepCount = jsonObject.getString("stepCount").toInt().toLong()
                    runData!!.energy = jsonObject.getString("energy")
                    runData!!.kilometre = jsonObject.getDouble("kilometre")
                    runData!!.speed = jsonObject.getString("speed")
                    runData!!.taskId = jsonObject.getString("taskId")
                    val jsonArray = jsonObject.getJSONArray("latLngList")
                    // Gson needs the TypeToken subclass to keep the List element type at runtime.
                    val latLngList = Gson().fromJson<List<LocationSaveDataVo>>(jsonArray.toString(), LocationSaveDataListType().type)
                    runData!!.latLngList = latLngList.toMutableList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else{
            runData?.run {
                latLngList = mutableListOf()
                stepCount = 0L
                energy = "0"
                taskId = ""
                kilometre = 0.0
                speed = "00'00'"
            }

            runTime = 0L
            savedStepCount = 0
        }
        // The date is set to the current time on every restore, including a resumed run.
        runData?.date = System.currentTimeMillis()

        // Step bookkeeping always starts fresh. Continuity across restarts comes only from
        // savedStepCount.
        stepStart = -1
        stepOffset = 0
        stepLastSaved = 0
        stepPauseCount = 0

        paused = false

        startTimer()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The service must be promoted to the foreground with this notification before location
        // work starts.
        startForeground(1001, createNotification())
        // A new location client is built on every start command. setupLocationClient destroys any
        // previous one first.
        setupLocationClient()
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
        // START_STICKY lets the system recreate the service. onCreate then resumes from the saved
        // preferences.
        return Service.START_STICKY
    }

    private fun startTimer() {
        stepCounter = StepCounter(applicationContext)
        stepCounter!!.start()
        // The first tick fires after 100 ms, then every 1000 ms. Ticks are observed on the main
        // thread, where the receiver also runs.
        timerDisposable = Flowable.interval(100, 1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    runData?.apply {
                        if(!paused){
                            // The displayed time is the value before the increment, so the first
                            // tick after a restore shows the restored seconds.
                            runData!!.runTimeCount = runTime
                            runTime++
                        }

                        // The baseline is retried on each tick until the counter reports a
                        // positive value. Steps are not updated on that tick.
                        if(stepStart <= 0){
                            stepStart = stepCounter!!.stepCount
                        }else {
                            if(!paused){
                                stepLastSaved = stepPauseCount
                                // Example: saved 100, sensor 550, baseline 500, paused steps 20
                                // gives 100+550-500-20 = 130 steps.
                                stepOffset = savedStepCount + stepCounter!!.stepCount - stepStart - stepLastSaved
                                runData!!.stepCount = Math.abs(stepOffset).toLong()
                            }else{
                                // Example: paused at offset 130 and the sensor reaches 580, so
                                // 100+580-500-130 = 50 paused steps. On resume the formula again
                                // yields 130. A second pause adds to this total.
                                stepPauseCount = savedStepCount + stepCounter!!.stepCount - stepStart - stepOffset
                                Logger.info("暂停计步器总数,步数：$stepPauseCount")
                            }
                        }

                        // Run limits are copied from RunPayStore once a runId is available. Until
                        // then this is retried on every tick.
                        if(TextUtils.isEmpty(runData?.runId)){
                            runData?.runId = RunPayStore.instance.startRunVo?.runId ?: ""
                            runData?.minEffectiveSpeed = RunPayStore.instance.startRunVo?.minEffectiveSpeed ?: "0.0"
                            runData?.minEffectiveMileage = RunPayStore.instance.startRunVo?.minEffectiveMileage ?: "0.0"
                            runData?.minEffectiveStep = RunPayStore.instance.startRunVo?.minEffectiveStep ?: 0.0
                            runData?.minEffectiveGPS = RunPayStore.instance.startRunVo?.minEffectiveGPS ?: 0.0
                        }

                        // The whole run state is saved every second, so a killed service loses at
                        // most about one tick.
                        persistRunData()
                        val intent = Intent()
                        intent.action = "runTime"
                        //FLAG_RECEIVER_INCLUDE_BACKGROUND
                        intent.addFlags(0x01000000)
                        sendBroadcast(intent)
                    }
                }
    }

    private fun setupLocationClient() {
        // An existing client is destroyed before being replaced, so repeated start commands do not
        // leave old clients running.
        if(locationClient != null){
            locationClient?.onDestroy()
            locationClient = null
        }

        locationClient = AMapLocationClient(applicationContext)
        locationOption = createLocationOption()
        locationClient!!.setLocationOption(locationOption)
        locationClient!!.setLocationListener(locationListener)
    }

    private fun createLocationOption(): AMapLocationClientOption {
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isGpsFirst = false
        option.httpTimeOut = 20000
        // A fix is requested every 6000 ms in continuous mode, since once-location is off.
        option.interval = 6000
        option.isNeedAddress = true
        option.isOnceLocation = false
        option.isOnceLocationLatest = false
        // The protocol is a static setting, so it applies to every AMapLocationClient in the
        // process.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        option.isSensorEnable = true
        option.isWifiScan = true
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
        // With the cache disabled, every delivered fix is fresh rather than a cached result.
        option.isLocationCacheEnable = false

        // Mock locations are not accepted.
        option.setMockEnable(false)
        //根据 AMapLocationClientOption.GeoLanguage 的配置来返回中文或英文的结果
        option.geoLanguage = AMapLocationClientOption.GeoLanguage.ZH
        return option
    }

    /**
     * 计算相邻点距离
     */
    private fun calculateDistance(lastPoint: LocationSaveDataVo?, currentPoint: LocationSaveDataVo) = RunMetrics.calculateDistance(LatLng(lastPoint!!.latitude, lastPoint.longitude), LatLng(currentPoint.latitude, currentPoint.longitude))

    /**
     * Writes the full runData as JSON. restoreRunData reads this back after the service is
     * recreated.
     */
    private fun persistRunData() {
        AppPreferences.saveRunData(runData?.toJsonString() ?: "")
    }

    /**
     * Started service only. Binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @SuppressLint("NewApi")
    private fun createNotification(): Notification {
        lateinit var notification: Notification
        lateinit var notificationBuilder: Notification.Builder

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationManager == null) {
                notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            // The app's package name is used as the notification channel id.
            val channelId = packageName

            // The channel is created at most once per service instance. Recreating an existing
            // channel is also harmless on Android.
            if(!channelCreated) {
                val notificationChannel = NotificationChannel(channelId, "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.setShowBadge(true)
                notificationManager!!.createNotificationChannel(notificationChannel)
                channelCreated = true
            }

            notificationBuilder = Notification.Builder(applicationContext, channelId)
        }else {
            notificationBuilder = Notification.Builder(applicationContext)
        }

        val intent = Intent(this, RunMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Tapping the notification opens RunMapActivity with SINGLE_TOP, so an existing top
        // instance is reused.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("${getString(R.string.app_name)}正在记录你的运动")
                .setWhen(System.currentTimeMillis())
        // build() is used from API 16. Older versions use the deprecated notification property.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build()
        }else {
            notification = notificationBuilder.notification
        }

        return notification
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the tick loop first, so no tick persists or broadcasts while the other parts are
        // torn down.
        if(timerDisposable != null){
            if(!timerDisposable!!.isDisposed){
                timerDisposable?.dispose()
            }
        }
        timerDisposable = null
        stepCounter?.stop()
        stepCounter = null
        locationClient?.onDestroy()
        locationClient = null
        // Clearing runData makes any late location callback return early.
        runData = null
        // This pairs with the registration in onCreate.
        unregisterReceiver(receiver)
    }

    /**
     * Changes to the paused flag take effect on the next timer tick and the next location fix.
     */
    private inner class RunActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if("runStop" == intent.action){
                paused = true
            }

            if("runKeeping" == intent.action){
                paused = false
            }

            if(Intent.ACTION_SCREEN_ON == intent.action){
                Logger.info("亮屏了")
            }

            if(Intent.ACTION_SCREEN_OFF == intent.action){
                Logger.info("熄屏了")
                // Turning the screen off launches RunScreenActivity using the receiver's context.
                RunScreenActivity.launch(context)
            }
        }
    }

    /**
     * A concrete subclass that captures List<LocationSaveDataVo> for Gson deserialization.
     */
    class LocationSaveDataListType : TypeToken<List<LocationSaveDataVo>>(){

    }

}
