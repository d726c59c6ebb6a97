/*
 * Drives the live-run screen on an AMap map: it starts a location service once the countdown
 * dialog closes, shows that service's figures and track, and handles pause, lock, end and share.
 * The service's state reaches this class as a JSON string in AppPreferences, and the nested
 * receiver reads it whenever a "runTime" or "runLocation" broadcast arrives. It then pushes stats,
 * GPS signal and saved points into fields that the end-of-run code reads later. Ending by holding
 * the lock button while paused runs checkQualified, then uploadRun; the submit result switches the
 * layout to the end-result view, which also serves as the share card.
 */
package com.mitaza.runpaycampus.running.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.logging.BitmapUtils
import cn.velrovo.utilscore.logging.DateUtils
import cn.velrovo.utilscore.logging.Logger
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import cn.sharesdk.framework.Platform
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvomex.business.other.ShareViewModel
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.LocationSaveDataVo
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.GlideApp
import com.mitaza.runpaycampus.base.ImageLoader
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.dialog.BaseDialogFragment
import com.mitaza.runpaycampus.base.ui.dialog.NoticeDialogFragment
import com.mitaza.runpaycampus.base.ui.dialog.TipsDialogFragment
import com.mitaza.runpaycampus.running.MapLocaltionService
import com.mitaza.runpaycampus.running.PathSmoother
import com.mitaza.runpaycampus.running.dialog.RunStart123DialogFragment
import com.mitaza.runpaycampus.running.dialog.ShareDialogFragment
import com.mitaza.runpaycampus.util.LocationUtils
import com.mitaza.runpaycampus.util.RunMetrics
import com.mitaza.runpaycampus.util.TimeUtils
import kotlinx.android.synthetic.main.fragment_run_map.*
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class RunMapFragment
    : BaseFragment(), View.OnClickListener {

    // Holds the fragment only through a WeakReference, so this receiver never keeps the fragment
    // reachable; once the fragment is collected, every broadcast is dropped at the first line of
    // onReceive.
    private class RunMapReceiver(runMapFragment: RunMapFragment) : BroadcastReceiver() {

        private val weakReference: WeakReference<RunMapFragment> = WeakReference(runMapFragment)
        override fun onReceive(context: Context, intent: Intent) {
            val fragment = weakReference.get() ?: return
            // Both actions read the same stored JSON rather than the intent extras, so the
            // broadcast only signals that AppPreferences has changed.
            val runDataJson = AppPreferences.getRunData()
            if (intent.action == "runTime") {
                try {
                    // An empty string is what clearRunData stores, so broadcasts that arrive after
                    // a run has ended or been cleared change nothing on screen.
                    if (runDataJson.isNotEmpty()) {
                        val rootObject = JSONObject(runDataJson)
                        //当前步数
                        val stepCount = rootObject.getString("stepCount")
                        //当前里程
                        val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                        val kilometreValue = rootObject.getDouble("kilometre")
                        val kilometre = decimalFormat.format(kilometreValue / 1000)
                        //当前消耗
                        val kcal = rootObject.getString("energy")
                        //当前运行时间
                        val runTimeCount = rootObject.getLong("runTimeCount")
                        val totalTime = TimeUtils.formatDuration(runTimeCount)
                        //当前速度
                        val pace = rootObject.getString("speed")
                        // This one call stores all the stat strings in fragment fields, and
                        // checkQualified and uploadRun later read those fields instead of the
                        // preferences.
                        fragment.updateStats(stepCount, kilometre, kcal, totalTime, pace, runTimeCount)
                        val gpsStrength = rootObject.getInt("GpsAccuracyStatus")
                        // A status of -1, 0 or 1 picks one of four icons; any other value leaves
                        // the previous icon and text on screen.
                        when (gpsStrength) {
                            -1 -> {
                                fragment.updateGpsSignal(
                                    R.mipmap.ic_gps1_0,
                                    "无信号，请移到空旷的地方"
                                )
                                // For status -1, an accuracy under 35 overrides the no-signal icon
                                // just set, so the user sees the "fair" icon instead; at 35 or
                                // more, no-signal stays.
                                val accuracy = rootObject.getInt("accuracy")
                                if (accuracy < 35) {
                                    fragment.updateGpsSignal(
                                        R.mipmap.ic_gps1_2,
                                        "信号一般，数据准确度良好"
                                    )
                                }
                            }
                            0 -> {
                                fragment.updateGpsSignal(
                                    R.mipmap.ic_gps1_1,
                                    "信号弱，数据准确度差"
                                )
                            }
                            1 -> {
                                fragment.updateGpsSignal(
                                    R.mipmap.ic_gps1_3,
                                    "信号好，数据准确度高"
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (intent.action == "runLocation") {
                // restoreLocations swallows its own parse errors, so a malformed track never
                // breaks the stats branch above.
                fragment.restoreLocations(runDataJson)
            }
        }
    }

    companion object {
        val tag = RunMapFragment::class.java.simpleName
        fun newInstance(): RunMapFragment {
            return RunMapFragment()
        }
    }

    // Polyline width in pixels; initRunComponents sets it to 12 or 18 by screen width before any
    // track is drawn.
    private var lineWidth: Int = 12
    private var aMap: AMap? = null
    private var runMarker: Marker? = null
    private var startMarker: Marker? = null

    private var timer: Timer? = null
    // Makes sure the camera jumps to the start point the first time markers are created, even when
    // drawTrack is called with clearTrack true.
    private var firstCameraMove: Boolean = true

    // Last known track point, updated by drawTrack; the locate button re-centres on it and does
    // nothing while it is still null.
    private var lastLatLng: LatLng? = null
    // Replaced in full from the stored JSON on each "runLocation" broadcast; its size is the GPS
    // count for checkQualified, and its points are what uploadRun submits.
    private var locationSaveList = mutableListOf<LocationSaveDataVo>()
    // Filled only by fitMapToTrack; it stays empty until then, and while empty no end marker is
    // added.
    private var latLngList: List<LatLng> = ArrayList()

    // Set once recording has ended, so that checkStatusView finishes the activity instead of just
    // showing the first panel again.
    private var stopped: Boolean = false
    // paused and locked decide which of the two lock-button behaviours applies (see initLockTouch
    // and startUnlock) and whether the small-map button works.
    private var paused: Boolean = false
    private var locked: Boolean = false
    // Seek-bar position, stored on every change and checked only when the finger lifts.
    private var seekProgress: Int = 0
    // Grows by 3 on each timer tick while the lock button is held in the paused state; it is reset
    // to 0 on every press and release.
    private var unlockProgress: Int = 0
    // Text versions of the latest stats exactly as received; kilometreText and stepCount are
    // parsed as numbers in checkQualified, so they must stay numeric strings.
    private var stepCount: String = "0"
    private var kilometreText: String = "0"
    private var kcalText: String = "0"
    private var totalTimeText: String = "00.00.00"
    private var paceText: String = "00'00'"
    // Raw runTimeCount from the service, passed to RunMetrics for the pace check and sent as the
    // run duration on upload.
    private var runTimeSeconds: Long = 0L

    // 各运动指标是否达到有效标准
    private var speedQualified: Boolean = false
    // All four flags start false and change only in checkQualified; because that method returns at
    // the first failure, the later flags keep whatever value they had before.
    private var gpsQualified: Boolean = false
    private var stepQualified: Boolean = false
    private var distanceQualified: Boolean = false

    // Kept so that stopLocationService can stop the same service; it stays null until the
    // countdown dialog is dismissed.
    private var serviceIntent: Intent? = null

    private var receiverFilter: IntentFilter? = null
    // Registered on the activity, not on the fragment context, so it has to be unregistered in
    // onDestroyView.
    private var runReceiver: RunMapReceiver? = null

    private lateinit var runPayViewModel: RunPayViewModel
    private lateinit var shareViewModel: ShareViewModel

    override fun getLayoutId(): Int = R.layout.fragment_run_map

    // The map is created before initRunComponents calls initMap. The view models must exist before
    // observeViewModels subscribes, and the countdown dialog opens before the location service is
    // started.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView?.onCreate(savedInstanceState)
        loadingDialog = LoadingDialogFragment().setMessage(getString(R.string.end_loading)).setDismissible(true)
        initViewModels()
        initViewStyles()
        initRunComponents()
        showStartDialog()
        observeViewModels()
    }

    // Both observers use this fragment as lifecycle owner and first close whatever loading dialog
    // the share or upload flow opened.
    private fun observeViewModels() {
        shareViewModel.shareResult.observe(this, Observer { result ->
            dismissLoading()
            // Share status 200, 400 and 300 map to the success, failure and cancel toasts; any
            // other status shows nothing.
            when (result?.status) {
                200 -> showToast(getString(R.string.share_success))
                400 -> showToast(getString(R.string.share_fail))
                300 -> showToast(getString(R.string.share_cancel))
            }
        })
        // Success goes straight to the end view. On failure a notice explains the choice, and only
        // its confirm leads to the end view, which discards the run; otherwise the user stays on
        // the paused screen and can try to end again.
        runPayViewModel.getSubmitResult().observe(this, Observer {
            dismissLoading()
            if (it.isSuccess) {
                showEndResultView()
            } else {
                showToast(it.message)
                val dialog = NoticeDialogFragment.newInstance("结束失败，确定结束会放弃跑步数据，取消可以继续结束，是否放弃。")
                dialog.setConfirmListener(object : NoticeDialogFragment.ConfirmListener {
                    override fun onConfirm() {
                        dialog.dismissAllowingStateLoss()
                        showEndResultView()
                    }
                })
                dialog.show(childFragmentManager, NoticeDialogFragment.getTag())
            }
        })
    }

    // One listener serves all seven buttons bound in bindClickListeners; the view id alone picks
    // the action.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                layoutRunFirstView.visibility = View.VISIBLE
            }
            R.id.iv_map_small -> {
                // While the slide-to-unlock overlay is showing, the small-map view cannot be
                // opened.
                if (locked) return
                layoutRunFirstView.visibility = View.GONE
            }
            R.id.iv_location_icon -> {
                lastLatLng?.let {
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 16f))
                }
            }
            R.id.tv_share_run -> {
                showShareDialog()
            }
            // Each tap flips the pause state; setRunningState also tells the service through a
            // broadcast.
            R.id.tv_stop_resume -> {
                setRunningState(!this.paused)
            }
            // This click arrives only while running: when paused, the touch listener consumes
            // every event on this button, so Android does not deliver the click.
            R.id.tv_lock -> {
                startUnlock()
            }
            R.id.tv_complete -> {
                exitPage()
            }
        }
    }

    // Picking a platform swaps the loading text and opens the loading dialog before the map
    // capture starts; the share observer closes it.
    private fun showShareDialog() {
        val dialog = ShareDialogFragment.newInstance()
        dialog.setListener(object : ShareDialogFragment.PlatformSelectListener {
            override fun onPlatformSelected(platform: Platform) {
                loadingDialog?.setMessage(getString(R.string.share_loading))
                showLoading()
                captureMapAndShare(platform)
            }
        })
        dialog.show(childFragmentManager, ShareDialogFragment.getTagName())
    }

    // The two-argument screenshot callback only logs the status and closes the loading dialog.
    private fun captureMapAndShare(platform: Platform) {
        aMap?.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            override fun onMapScreenShot(mapViewBitmap: Bitmap) {
                Logger.error("--onMapScreenShot--")
                view_share_root.visibility = View.VISIBLE
                iv_mapView_share.setImageBitmap(mapViewBitmap)
                iv_qrcode.setImageResource(R.mipmap.ic_launcher)
                // Posting waits until the newly visible share layout has been measured and drawn,
                // so BitmapUtils.fromView captures the map image and user details; if it returns
                // null, nothing is shared.
                view_share_root.post {
                    BitmapUtils.fromView(view_share_root)?.let {
                        shareViewModel.share(platform, it)
                    }
                }
            }

            override fun onMapScreenShot(bitmap: Bitmap, status: Int) {
                Logger.error("------地图截屏--status：" + status + "-----")
                dismissLoading()
            }
        })
    }

    // Locking is ignored while paused, because the same button ends the run in that state.
    private fun startUnlock() {
        if (paused) {
            return
        }
        locked = true
        seekbar_unlock.progress = 0
        progress_bar_unlock.progress = 0
        setUnlockVisible(true)
    }

    // The overlay and its seek bar replace the pause and lock buttons and the hold-progress bar,
    // and hiding the overlay reverses the swap.
    private fun setUnlockVisible(show: Boolean) {
        view_unlock.visibility = if (show) View.VISIBLE else View.GONE
        tv_unlock_txt.visibility = if (show) View.VISIBLE else View.GONE
        seekbar_unlock.visibility = if (show) View.VISIBLE else View.GONE

        tv_stop_resume.visibility = if (show) View.GONE else View.VISIBLE
        tv_lock.visibility = if (show) View.GONE else View.VISIBLE
        progress_bar_unlock.visibility = if (show) View.GONE else View.VISIBLE
    }

    // Order matters here: the flag is set first for checkStatusView, then the service is stopped,
    // and then the stored JSON is blanked so that late broadcasts draw nothing.
    private fun stopRecording() {
        stopped = true
        stopLocationService()
        clearRunData()
    }

    // Recording is stopped before the map is framed. The same stat strings fill both the visible
    // result panel and the hidden share card.
    private fun showEndResultView() {
        stopRecording()
        fitMapToTrack()
        layoutRunFirstView.visibility = View.GONE
        layoutRunMapIngView.visibility = View.GONE
        layoutRunEndResultView.visibility = View.VISIBLE
        val time = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
        tv_date_share.text = time
        tv_km_share.text = kilometreText
        tv_average_pace_share.text = paceText
        tv_total_time_share.text = totalTimeText
        tv_consume_kcal_share.text = kcalText
        tv_date.text = time
        // All four flags must be true for the normal-data style. Otherwise one reason is shown, in
        // the same order checkQualified tests them.
        if (distanceQualified && stepQualified && gpsQualified && speedQualified) {
            view_data_state.setBackgroundResource(R.drawable.shape_stroke_primary_left_r30)
            iv_data_state.setImageResource(R.mipmap.ic_run_data_state_suc)
            tv_data_state.text = getString(R.string.str_data_normal)
            tv_data_state_fail.visibility = View.GONE
        } else {
            view_data_state.setBackgroundResource(R.drawable.shape_stroke_ff942a_left_r30)
            iv_data_state.setImageResource(R.mipmap.ic_run_data_state_error)
            tv_data_state.text = getString(R.string.str_data_error)
            tv_data_state_fail.visibility = View.VISIBLE
            when {
                !distanceQualified -> tv_data_state_fail.text = getString(R.string.str_km_not_reached)
                !speedQualified -> tv_data_state_fail.text = getString(R.string.str_speed_not_reached)
                !stepQualified -> tv_data_state_fail.text = getString(R.string.str_step_not_reached)
                !gpsQualified -> tv_data_state_fail.text = getString(R.string.str_gps_not_reached)

            }
        }
    }

    // The whole data-state block is shown only when the stored user's authentication equals 0; if
    // there is no user, it is hidden.
    private fun updateDataState() {
        val user = UserStore.getInstance().getUserInfo()
        val show = user?.authentication == 0
        view_data_state.visibility = if (show) View.VISIBLE else View.GONE
        iv_data_state.visibility = if (show) View.VISIBLE else View.GONE
        tv_data_state.visibility = if (show) View.VISIBLE else View.GONE
        tv_data_state_fail.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Unlocking needs the thumb dragged above 99 and then released; releasing at any lower value
    // snaps the bar back to 0.
    private fun initSeekBar() {
        seekbar_unlock.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekProgress > 99) {
                    locked = false
                    setUnlockVisible(false)
                } else {
                    seekProgress = 0
                    seekbar_unlock.progress = seekProgress
                }
            }
        })
    }

    // Only labels, icons and the hold hint change here. The actual pause or resume happens
    // wherever the "runStop" or "runKeeping" broadcast is received.
    private fun setRunningState(paused: Boolean) {
        this.paused = paused
        if (paused) {
            tv_run_state.text = getString(R.string.str_run_pause)
            tv_stop_resume.text = getString(R.string.str_resume)
            tv_stop_resume.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_run_resume, 0)
            tv_lock.text = getString(R.string.str_over)
            tv_long_click_tip.visibility = View.VISIBLE
            tv_lock.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_run_over, 0, 0, 0)
            context?.sendBroadcast(Intent("runStop"))
        } else {
            tv_run_state.text = getString(R.string.str_run_resume)
            tv_stop_resume.text = getString(R.string.str_stop)
            tv_stop_resume.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_run_stop, 0)
            tv_lock.text = getString(R.string.str_lock)
            tv_long_click_tip.visibility = View.GONE
            tv_lock.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_run_lock, 0, 0, 0)
            context?.sendBroadcast(Intent("runKeeping"))
        }
    }

    // My-location and the stock map controls are turned off because the track and markers are
    // drawn by hand, and the custom locate button uses lastLatLng.
    private fun initMap() {
        aMap = mapView.map
        aMap?.let {
            it.isMyLocationEnabled = false
            //设置最小缩放等级为10
            it.minZoomLevel = 10f
            //设置最大缩放等级为19
            it.maxZoomLevel = 19f
            //设置缩放等级
            it.moveCamera(CameraUpdateFactory.zoomTo(16f))
            val settings = it.uiSettings
            settings.isScaleControlsEnabled = false
            settings.isZoomControlsEnabled = false
            settings.isCompassEnabled = false
            settings.isMyLocationButtonEnabled = false
        }
    }

    // While running, this listener returns false so the normal click (lock) goes through. While
    // paused, holding the button fills a progress bar, and filling it ends the run.
    private fun initLockTouch() {
        tv_lock.setOnTouchListener { _, event ->
            if (!paused) {
                return@setOnTouchListener false
            }
            when (event.action) {
                // Any timer left over is cancelled first, so two tasks never add to the same
                // counter.
                MotionEvent.ACTION_DOWN -> {
                    Logger.info("触发按下了")
                    if (timer != null) {
                        timer?.cancel()
                        timer = null
                    }
                    unlockProgress = 0
                    progress_bar_unlock.progress = unlockProgress
                    timer = Timer()
                    // The first tick comes after 5 ms and then one every 50 ms, adding 3 each
                    // time; 34 ticks reach 102, so an unbroken hold of about 1.7 s is needed.
                    timer?.schedule(object : TimerTask() {
                        override fun run() {
                            unlockProgress += 3
                            activity?.runOnUiThread {
                                progress_bar_unlock.progress = unlockProgress
                                if (unlockProgress >= 100) {
                                    timer?.let {
                                        it.cancel()
                                        timer = null
                                    }
                                    //解锁成功
                                    if (kilometreText.toDouble() > 0) {
                                        checkQualified()
                                        uploadRun()
                                    } else {
                                        stopRecording()
                                        showTooShortTips()
                                    }
                                }
                            }
                        }
                    }, 5, 50)
                }

                // Letting go before the bar fills cancels the timer and resets the bar, so partial
                // holds never add up.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    Logger.info("触发松开了")
                    timer?.let {
                        it.cancel()
                        timer = null
                    }
                    unlockProgress = 0
                    progress_bar_unlock.progress = unlockProgress
                }
            }
            // Consuming every event while paused is what stops the click listener from locking the
            // screen at the same time.
            true
        }
    }

    // dismissOnOk is false, so the dialog stays up until its OK handler finishes the activity
    // through exitPage.
    private fun showTooShortTips() {
        val tipsDialog = TipsDialogFragment.create(
            content = "系统检测到此次运动距离过短，本次记录将不保存到用户记录里面!",
            dismissOnOk = false
        )
        tipsDialog.setOkListener(object : TipsDialogFragment.OkListener {
            override fun onOk() {
               exitPage()
            }
        })
        tipsDialog.show(childFragmentManager, TipsDialogFragment.TAG)
    }

    // The checks run in order: distance, pace, steps per km, then GPS point count. Each missing
    // threshold from startRunVo falls back to zero.
    private fun checkQualified() {
        distanceQualified = if (kilometreText.toDouble() > 0) {
            BigDecimal(kilometreText) >= (RunPayStore.getInstance().startRunVo?.minEffectiveMileage?.toBigDecimal() ?: BigDecimal.valueOf(
                0
            ))
        } else {
            false
        }
        // Returning early leaves the remaining flags untouched, which is why uploadRun and
        // showEndResultView report only the first failure.
        if (!distanceQualified) return
        speedQualified = if (kilometreText.toDouble() > 0) {
            val paceSeconds = RunMetrics.paceSeconds(
                kilometreText.toDouble() * 1000,
                runTimeSeconds
            )
            // The pace in seconds, worked out from metres and run time, must be positive and no
            // more than minEffectiveSpeed, so a faster pace (smaller number) passes.
            paceSeconds > 0 && paceSeconds <= (RunPayStore.getInstance().startRunVo?.minEffectiveSpeed?.toDouble()
                ?: 0.0)
        } else {
            false
        }
        if (!speedQualified) return
        // Steps are divided by kilometres; for example 3000 steps over "2.50" gives 1200, which
        // must reach minEffectiveStep.
        stepQualified = if (stepCount.toDouble() > 0) {
            if (kilometreText.toDouble() > 0) {
                (stepCount.toDouble() / kilometreText.toDouble()) >= (RunPayStore.getInstance().startRunVo?.minEffectiveStep
                    ?: 0.0)
            } else {
                false
            }
        } else {
            false
        }
        if (!stepQualified) return
        // Each saved location counts as one GPS point; an empty list fails before any comparison.
        gpsQualified = if (locationSaveList.isNotEmpty()) {
            locationSaveList.size >= (RunPayStore.getInstance().startRunVo?.minEffectiveGPS ?: 0.0)
        } else {
            false
        }
    }

    // Only latitude and longitude of each saved point are sent, as maps in list order. The loading
    // dialog opened here is closed by the submit observer.
    private fun uploadRun() {
        showLoading()
        val gpsList = ArrayList<Map<String, Any>>()
        locationSaveList.forEachIndexed { _, locationSaveDataVo ->
            val latLngMap = HashMap<String, Any>()
            latLngMap["latitude"] = locationSaveDataVo.latitude
            latLngMap["longitude"] = locationSaveDataVo.longitude
            gpsList.add(latLngMap)
        }
        // The code is the first failing check in checkQualified's order, and 1 means all passed;
        // for example, enough distance but too slow a pace gives 3.
        val validState = when {
            !distanceQualified -> 2
            !speedQualified -> 3
            !stepQualified -> 4
            !gpsQualified -> 5
            else -> 1
        }
        // If no start-run info is stored, the run is submitted under the id "0".
        val runId = RunPayStore.getInstance().startRunVo?.runId ?: "0"
        runPayViewModel.submitRun(gpsList, paceText, kilometreText, kcalText, runTimeSeconds, validState, runId)
    }

    // The location service starts only when the countdown dialog is dismissed, so no points or
    // stats arrive during the countdown.
    private fun showStartDialog() {
        val startDialog = RunStart123DialogFragment.newInstance()
        startDialog.show(childFragmentManager, RunStart123DialogFragment.getTagName())
        startDialog.setDismissListener(object : BaseDialogFragment.DismissListener {
            override fun onDismiss() {
                startLocationService()
            }
        })
    }

    private fun startLocationService() {
        serviceIntent = Intent(activity, MapLocaltionService::class.java)
        activity?.startService(serviceIntent)
    }

    // Safe to call more than once and before start: with no stored intent it does nothing, and
    // stopping a stopped service is a no-op.
    private fun stopLocationService() {
        serviceIntent?.let { activity?.stopService(it) }
    }

    // The same values are written to three groups of TextViews, one per layout panel, so switching
    // panels never shows stale figures.
    private fun updateStats(
        stepCount: String,
        kilometre: String,
        kcal: String,
        totalTime: String,
        pace: String,
        runTimeSeconds: Long
    ) {
        this.stepCount = stepCount
        this.kilometreText = kilometre
        this.kcalText = kcal
        this.totalTimeText = totalTime
        this.paceText = pace
        this.runTimeSeconds = runTimeSeconds
        tv_km.text = kilometre
        tv_average_pace.text = pace
        tv_total_time.text = totalTime
        tv_consume_kcal.text = kcal

        tv_average_pace2.text = pace
        tv_total_time2.text = totalTime
        tv_km2.text = kilometre

        tv_average_pace3.text = pace
        tv_total_time3.text = totalTime
        tv_consume_kcal3.text = kcal
        tv_km3.text = kilometre
    }

    // Both icon views share one resource, but only one caption TextView is updated.
    private fun updateGpsSignal(imgResId: Int, text: String) {

        iv_gps_signal.setImageResource(imgResId)
        iv_gps_signal2.setImageResource(imgResId)
        tv_gps_signal.text = text
    }

    // The stored "latLngList" array is decoded with Gson into LocationSaveDataVo items and
    // replaces the whole saved list. Parse errors are printed and the previous list is kept.
    private fun restoreLocations(runDataJson: String) {
        try {
            if (runDataJson.isNotEmpty()) {
                val jsonObject = JSONObject(runDataJson)
                val latLngListArray = jsonObject.getJSONArray("latLngList")
                val gson = Gson()
                val items: MutableList<LocationSaveDataVo> =
                    gson.fromJson(latLngListArray.toString(), object : TypeToken<List<LocationSaveDataVo>>() {}.type)
                this.locationSaveList = items
                if (this.locationSaveList.isNotEmpty()) {
                    // Called only with a non-empty list, which drawTrack needs because it reads
                    // the first point.
                    drawTrack(false, this.locationSaveList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Markers are made only while startMarker is null, so later calls with clearTrack false keep
    // the first start marker and only move the runner marker. Clearing the map removes the markers
    // and allows both to be created again.
    private fun drawTrack(clearTrack: Boolean, locationList: MutableList<LocationSaveDataVo>) {
        val latLngList: MutableList<LatLng> = ArrayList()
        locationList.forEachIndexed { _, locationSaveDataVo ->
            latLngList.add(LatLng(locationSaveDataVo.latitude, locationSaveDataVo.longitude))
        }
        if (clearTrack) {
            aMap?.clear()
            runMarker = null
            startMarker = null
        }
        // Both markers start on the first point and use views inflated from layouts, turned into
        // icons by BitmapDescriptorFactory.fromView.
        if (startMarker == null) {
            val startMarkerItem = LayoutInflater.from(context)
                .inflate(R.layout.layout_marker_start, mapView, false)
            val runMarkerItem = LayoutInflater.from(context)
                .inflate(R.layout.layout_marker_start_run, mapView, false)
            //起点
            val latLng = LatLng(latLngList[0].latitude, latLngList[0].longitude)
            startMarker = aMap?.addMarker(
                MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(startMarkerItem))
                    .anchor(0.5f, 0.5f)
            )
            runMarker = aMap?.addMarker(
                MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(runMarkerItem))
                    .anchor(0.5f, 0.5f)
            )
            // With clearTrack false this always centres on the start point; the firstCameraMove
            // branch covers the clearing case the first time only.
            if (!clearTrack) {
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }
            if (firstCameraMove) {
                firstCameraMove = false
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }

            lastLatLng = latLng
        }
        // The polyline is drawn from the smoothed points, not the raw ones, and the runner marker
        // and lastLatLng move to the last smoothed point.
        val pathSmoothTool = PathSmoother()
        pathSmoothTool.setLevel(2)
        val optimizeList = pathSmoothTool.pathOptimize(latLngList)
        if (optimizeList.isNotEmpty()) {
            aMap?.addPolyline(
                PolylineOptions().zIndex(200f)
                    .addAll(optimizeList)
                    .width(lineWidth.toFloat()).color(ContextCompat.getColor(context!!, R.color.colorPrimary))
                    .geodesic(true)
            )
            // The runner marker moves only when smoothing returns points; with an empty result it
            // stays where it was.
            val updLatLng = LatLng(optimizeList[optimizeList.size - 1].latitude, optimizeList[optimizeList.size - 1].longitude)
            lastLatLng = updLatLng
            runMarker?.position = updLatLng
        }
    }

    // Frames the whole track: with two or more points it centres between the extreme points and
    // picks a zoom from the longer span; with one point it uses zoom 16. It then adds an end
    // marker.
    private fun fitMapToTrack() {
        if (locationSaveList.isNotEmpty()) {
            val latLngList = ArrayList<LatLng>()
            locationSaveList.forEachIndexed { _, locationSaveDataVo ->
                latLngList.add(LatLng(locationSaveDataVo.latitude, locationSaveDataVo.longitude))
            }
            this.latLngList = latLngList
            // The zoom comes from the larger of the north–south and east–west distances in metres,
            // as worked out by AMapUtils, and LocationUtils.getZoomLevel turns it into a zoom
            // level.
            if (this.latLngList.size > 1) {
                val northmost = LocationUtils.getNorthmost(this.latLngList)
                val southmost = LocationUtils.getSouthmost(this.latLngList)
                val eastmost = LocationUtils.getEastmost(this.latLngList)
                val westmost = LocationUtils.getWestmost(this.latLngList)
                val lineDistance = AMapUtils.calculateLineDistance(northmost, southmost).toDouble()
                val lineDistance2 = AMapUtils.calculateLineDistance(eastmost, westmost).toDouble()
                // Midpoint of the bounding box; for example, south 30.0 and north 30.2 give a
                // centre latitude of 30.1.
                val newTarget = LatLng(
                    southmost.latitude + Math.abs(northmost.latitude - southmost.latitude) / 2,
                    westmost.longitude + Math.abs(eastmost.longitude - westmost.longitude) / 2
                )
                aMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        newTarget,
                        LocationUtils.getZoomLevel(if (lineDistance > lineDistance2) lineDistance else lineDistance2).toFloat()
                    )
                )
            } else {
                aMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(locationSaveList[0].latitude, locationSaveList[0].longitude),
                        16f
                    )
                )
            }
        }
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        //设置中心点标记在屏幕坐标上的位置
        aMap?.setPointToCenter(screenWidth / 2, screenHeight / 4)
        // The live runner marker is removed before the fixed end marker is placed on the last raw
        // point.
        runMarker?.remove()
        if (this.latLngList.isNotEmpty()) {
            val endMarker = LayoutInflater.from(context).inflate(R.layout.layout_marker_end, mapView, false)
            //终点
            val endLatLng = LatLng(
                latLngList[latLngList.size - 1].latitude,
                latLngList[latLngList.size - 1].longitude
            )
            aMap?.addMarker(
                MarkerOptions().position(endLatLng).icon(
                    BitmapDescriptorFactory.fromView(
                        endMarker
                    )
                ).anchor(0.5f, 0.5f)
            )
        }
    }

    private fun initViewModels() {
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        shareViewModel = getViewModel(ShareViewModel::class.java)
    }

    // Screens narrower than 1080 px get 12 px lines and others get 18. The receiver is registered
    // before the service can start, because the service starts only after the countdown.
    private fun initRunComponents() {
        stopped = false
        val display = activity?.windowManager?.defaultDisplay
        val point = Point()
        display?.getSize(point)
        if (point.x < 1080) {
            lineWidth = 12
        } else {
            lineWidth = 18
        }
        initMap()
        receiverFilter = IntentFilter()
        receiverFilter?.addAction("runLocation")
        receiverFilter?.addAction("runTime")
        runReceiver = RunMapReceiver(this)
        // From Android 13 the receiver is registered as not exported, so only broadcasts sent from
        // inside the app reach it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity?.registerReceiver(runReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED)
        else activity?.registerReceiver(runReceiver, receiverFilter)
        updateDataState()
        loadUserInfo()
        initLockTouch()
    }

    // The same avatar and name go to both the live panel and the hidden share card; if there is no
    // stored user, both keep their layout defaults.
    private fun loadUserInfo() {
        val user = UserStore.getInstance().getUserInfo()
        if (user != null) {
            ImageLoader.loadImage(GlideApp.with(iv_avatar), user.avatarUrl, iv_avatar)
            tv_name.text = user.studentName
            // 分享内容
            ImageLoader.loadImage(GlideApp.with(iv_avatar_share), user.avatarUrl, iv_avatar_share)
            tv_name_share.text = user.studentName
        }
    }

    // Gives every stat TextView the same base-class typeface, then wires the click and seek-bar
    // listeners that the run controls depend on.
    private fun initViewStyles() {
        tv_km.typeface = typeface
        tv_average_pace.typeface = typeface
        tv_total_time.typeface = typeface
        tv_consume_kcal.typeface = typeface
        tv_km2.typeface = typeface
        tv_average_pace2.typeface = typeface
        tv_total_time2.typeface = typeface
        tv_km3.typeface = typeface
        tv_average_pace3.typeface = typeface
        tv_total_time3.typeface = typeface
        tv_consume_kcal3.typeface = typeface
        bindClickListeners()
        initSeekBar()
    }

    private fun bindClickListeners() {
        tv_stop_resume.setOnClickListener(this)
        tv_lock.setOnClickListener(this)
        iv_map_small.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_complete.setOnClickListener(this)
        iv_location_icon.setOnClickListener(this)
        tv_share_run.setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    // The service is stopped and the receiver unregistered here, so a recreated view starts a
    // fresh registration rather than stacking a second one.
    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.onDestroy()
        stopLocationService()
        if (runReceiver != null) {
            activity?.unregisterReceiver(runReceiver)
        }
    }

    // The stored run JSON is blanked before the activity finishes, so a later screen does not read
    // this run's data.
    private fun exitPage() {
        clearRunData()
        activity?.finish()
    }

    // Once stopped, this ends the page; while running, it only brings back the first panel if the
    // small-map view had hidden it.
    fun checkStatusView() {
        if (stopped) {
            stopLocationService()
            exitPage()
        } else {
            if (layoutRunFirstView.visibility == View.GONE) {
                layoutRunFirstView.visibility = View.VISIBLE
            }
        }

    }

    // The empty string is what the receiver and restoreLocations treat as having no data; a failed
    // write is only printed.
    private fun clearRunData() {
        try {
            AppPreferences.saveRunData("")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
