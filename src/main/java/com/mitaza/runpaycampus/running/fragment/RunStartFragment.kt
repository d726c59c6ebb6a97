/*
 * Start screen for a run. When created, it prompts for a battery-optimization exemption, may show
 * a running warning once, and wires the start button. Pressing start with location on shows a
 * loading dialog and asks RunPayViewModel to start a run. With location off it opens the system
 * location settings instead. The observed result dismisses the dialog and then either stores the
 * returned data in the RunPayStore singleton, opens the map and finishes the host activity, or
 * shows the failure message as a toast.
 */
package com.mitaza.runpaycampus.running.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.source.AppPreferences
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.dialog.TipsDialogFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlImageView
import com.mitaza.runpaycampus.util.LocationUtils

class RunStartFragment : BaseFragment() {

    private lateinit var runPayViewModel: RunPayViewModel

    override fun getLayoutId(): Int = R.layout.fragment_run_start

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取ViewModel
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        // Set on the inherited loadingDialog before setupViews wires the start button, which calls
        // showLoading.
        loadingDialog = (LoadingDialogFragment().setMessage(getString(R.string.request_loading)).setDismissible(true))
        
        setupViews()

        // 显示白名单提示
        showWhiteListTips()

        // 如果有待显示的跑步中警告，则显示一次
        if (AppPreferences.getShowRunTipsDialog()) {
            // The flag is cleared before the dialog is shown, so the warning appears once per time
            // the flag is set, even if the view is created again.
            AppPreferences.setShowRunTipsDialog(false)
            showRunningWarning()
        }

        observeStartResult()

    }

    private fun observeStartResult() {
        // 观察开始跑步结果
        runPayViewModel.getStartRunResult().observe(this, Observer { result ->
            dismissLoading()
            // startRunVo is written only on success; on failure the store keeps whatever value it
            // already held.
            if (result.isSuccess) {
                // 成功，跳转到地图页
                RunPayStore.getInstance().startRunVo = result.data
                AppRouter.openMap(context!!)
                // Finishing the host activity means this start screen is not kept behind the map.
                activity?.finish()
            } else {
                // 失败，显示错误信息
                showToast(result.message)
            }
        })
    }

    private fun showWhiteListTips() {
        // 检查是否已经加入电池优化白名单
        if (!isBatteryOptimizationIgnored()) {
            val tipsDialogFragment = TipsDialogFragment.create(
                content = getString(R.string.str_app_white_list_tips_content)
            )

            tipsDialogFragment.setOkListener(object : TipsDialogFragment.OkListener{
                override fun onOk() {
                    tipsDialogFragment.dismissAllowingStateLoss()
                    // The system exemption request opens only after the user confirms this dialog.
                    checkStatusView()
                }
            })

            tipsDialogFragment.show(childFragmentManager, TipsDialogFragment.TAG)
        }
    }

    private fun setupViews() {

        // 设置字体
        val tvStartTime = requireView().findViewById<AppCompatTextView>(R.id.tv_start_time)
        tvStartTime.typeface = typeface

        // 开始跑步按钮
        requireView().findViewById<ControlImageView>(R.id.iv_start_run).setOnClickListener {
            // Location is checked on each click, so turning it on in settings and coming back is
            // enough to start.
            if (LocationUtils.isLocationEnabled(activity)) {
                showLoading()
                runPayViewModel.loadStartRun()
            } else {
                openLocationSettings()
            }
        }
    }

    private fun showRunningWarning() {
        val tipsDialogFragment = TipsDialogFragment.create(
            content = getString(R.string.str_running_warn_content),
            canceledOnTouchOutside = false,
            okText = getString(R.string.str_okay),
            title = getString(R.string.str_running_warn_title)
        )
        tipsDialogFragment.setOkListener(object : TipsDialogFragment.OkListener{
            override fun onOk() {
                tipsDialogFragment.dismissAllowingStateLoss()
            }
        })
        tipsDialogFragment.show(childFragmentManager, TipsDialogFragment.TAG)
    }

    private fun openLocationSettings() {
        // 跳转到系统设置开启定位
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun isBatteryOptimizationIgnored(): Boolean {
        val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return powerManager?.isIgnoringBatteryOptimizations(context?.packageName) ?: false
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun checkStatusView() {

        // If the settings screen cannot be opened, the exception is caught and only printed, and
        // the fragment keeps running.
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)

            // The package URI tells the system which app the exemption request is for.
            intent.data = Uri.parse("package:" + context?.getPackageName())
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val TAG: String = RunStartFragment::class.java.simpleName

        fun newInstance(): RunStartFragment {
            return RunStartFragment()
        }
    }
}
