/*
 * Shows a locked screen during a run that displays live stats and is dismissed by sliding a seek
 * bar. A broadcast receiver is registered on the host activity in onCreate and unregistered in
 * onDestroy, so updates arrive for the fragment's whole lifetime, not only while its view exists.
 * Each "runTime" broadcast makes the fragment reread the saved run data as JSON and write
 * distance, pace, time and calories into the views. Dragging the unlock bar fully and releasing it
 * finishes the activity; a shorter drag springs back.
 */
package com.mitaza.runpaycampus.running.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.dalvomex.business.source.AppPreferences
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.util.TimeUtils
import kotlinx.android.synthetic.main.fragment_run_screen.*
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.text.DecimalFormat

/**
 * Description 运动页面Fragment
 */
class RunScreenFragment : BaseFragment() {

    /**
     * Last progress reported by the unlock bar, read when the finger lifts.
     */
    private var unlockProgress: Int = 0
    private var receiver: ScreenReceiver? = null
    private var intentFilter: IntentFilter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intentFilter = IntentFilter()
        intentFilter?.addAction("runTime")
        receiver = ScreenReceiver(this)
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity?.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else activity?.registerReceiver(receiver, intentFilter)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_run_screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupUnlockSeekBar()
    }

    /**
     * Hides the normal running controls and shows only the unlock area, so this screen offers the
     * stats plus the slider.
     */
    private fun initViews() {
        iv_gps_signal.visibility = View.GONE
        tv_gps_signal.visibility = View.GONE
        iv_map_small.visibility = View.GONE
        tv_stop_resume.visibility = View.GONE
        progress_bar_unlock.visibility = View.GONE
        tv_lock.visibility = View.GONE

        view_unlock.visibility = View.VISIBLE
        tv_unlock_txt.visibility = View.VISIBLE
        seekbar_unlock.visibility = View.VISIBLE
    }

    private fun setupUnlockSeekBar() {
        seekbar_unlock.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                unlockProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Only a release at 100 or more counts as unlocked. For example, releasing at 80
                // resets both the field and the bar to 0, and the user must slide again.
                if (unlockProgress > 99) {
                    activity?.finish()
                } else {
                    unlockProgress = 0
                    seekbar_unlock.progress = unlockProgress
                }
            }

        })
    }

    private fun updateStats(step: String, km: String, energy: String, time: String, speed: String) {
        tv_km.text = km
        // The speed string fills the average pace view.
        tv_average_pace.text = speed
        tv_total_time.text = time
        tv_consume_kcal.text = energy
    }

    private fun refreshRunData() {
        try {
            val runStr = AppPreferences.getRunData()
            // An empty saved string leaves the views unchanged. Distance is the stored kilometre
            // value divided by 1000 and shown with two decimals, so 3456 gives "3.46"; the
            // duration is formatted by TimeUtils.formatDuration.
            if (runStr.isNotEmpty()) {
                val runObject = JSONObject(runStr)
                val df = DecimalFormat("0.00")
                updateStats(
                    runObject.getString("stepCount"),
                    df.format(runObject.getDouble("kilometre") / 1000),
                    runObject.getString("energy"),
                    TimeUtils.formatDuration(runObject.getLong("runTimeCount")),
                    runObject.getString("speed")
                )
            }
        } catch (e: Exception) {
            // A missing key or bad JSON throws while the arguments are being built, before
            // updateStats runs, so the previous values stay on screen and the error is only
            // printed.
            e.printStackTrace()
        }
    }

    /**
     * Holds the fragment weakly so the registered receiver does not keep it alive; once the
     * fragment is collected, broadcasts are ignored, as are actions other than "runTime".
     */
    private class ScreenReceiver(runScreenFragment: RunScreenFragment) : BroadcastReceiver() {
        private val weakReference = WeakReference(runScreenFragment)

        override fun onReceive(context: Context, intent: Intent) {
            val runScreenFragment = weakReference.get()

            runScreenFragment?.let {
                when (intent.action) {
                    "runTime" -> runScreenFragment.refreshRunData()
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the same receiver instance that onCreate registered on the activity.
        activity?.unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = RunScreenFragment::class.java.simpleName
        fun getFragmentTag(): String {
            return TAG
        }

        fun newInstance(): RunScreenFragment {
            return RunScreenFragment()
        }
    }
}
