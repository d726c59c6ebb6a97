/*
 * Hosts the main screen with three bottom tabs: tabs 0 and 2 swap HomeFragment and MeFragment
 * inside R.id.main_fragment by hiding and showing them, while tab 1 shows no fragment and instead
 * requests permissions and opens the start screen. On creation it registers a network receiver and
 * two observers that live until onDestroy, then offers to resume a run saved in preferences within
 * the last three hours. Login failure codes and logout or account-cancel states send the user to
 * LoginActivity and finish this screen. onDestroy unregisters everything and clears the shared
 * run, login and LiveDataBus stores.
 */
package com.mitaza.runpaycampus.home.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.app.AppManager
import cn.velrovo.utilscore.logging.Logger
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.vo.StartRunVo
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.source.NetworkChangedReceiver
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginState
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.base.ui.dialog.NoticeDialogFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlTextView
import com.mitaza.runpaycampus.home.fragment.HomeFragment
import com.mitaza.runpaycampus.user.activity.LoginActivity
import com.mitaza.runpaycampus.user.fragment.MeFragment
import com.mitaza.runpaycampus.util.PermissionHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.Bugly
import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * 0 is home, 1 is run, 2 is me; tapping tab 1 stores 1 here even though the previous fragment
     * and tab highlight stay on screen.
     */
    private var selectedTab = 0

    /**
     * Created on first registration and reused; unregistered in onDestroy.
     */
    private var networkReceiver: NetworkChangedReceiver? = null

    private lateinit var userViewModel: UserViewModel

    /**
     * Time in milliseconds of the back press that showed the exit toast; 0 means the first press
     * always shows it.
     */
    private var lastBackPressTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentStatusBar(true)
        // userViewModel must be assigned before registerReceivers, which reads its
        // loginStateCenter.
        userViewModel = getViewModel(UserViewModel::class.java)
        // Set before any PermissionHelper call below, which receives it.
        rxPermissions = RxPermissions(this)
        registerReceivers()
        PermissionHelper.requestPhoneAndStorage(rxPermissions, null, disposables)
        initTabListeners()
        initUserInfo()
        checkUnfinishedRun()
    }

    private fun checkUnfinishedRun() {
        try {
            val sData = AppPreferences.getRunData()
            // An empty string is how this code marks "no saved run", which is why every discard
            // path saves "".
            if (!TextUtils.isEmpty(sData)) {
                Logger.error("检测到的跑步记录数据：$sData")
                val jsonObject = JSONObject(sData)
                val stepCount = jsonObject.getInt("stepCount")
                val kilometer = jsonObject.getDouble("kilometre")
                val currentTime = System.currentTimeMillis()
                val recordTime = jsonObject.getLong("date")
                // Elapsed time in hours, e.g. 12,600,000 ms gives 3.5 and the record is discarded,
                // while exactly 10,800,000 ms gives 3.0 and is kept.
                val hour = (currentTime - recordTime).toFloat() / (1000 * 60 * 60)
                val runId = jsonObject.getString("runId")
                if (hour > 3) {
                    AppPreferences.saveRunData("")
                    return
                }

                // A run is offered for resuming only if it made progress and has an id; anything
                // else is wiped.
                if ((stepCount > 0 || kilometer > 0) && !TextUtils.isEmpty(runId)) {
                    val fragment = NoticeDialogFragment.newInstance("您有未完成的运动，继续运动吗？（为了运动数据准确，建议手动设置运动相关权限）",
                            cancelable = false)
                    fragment.setConfirmListener(object : NoticeDialogFragment.ConfirmListener {
                        override fun onConfirm() {
                            // The target fields are read only when the user confirms, from the
                            // jsonObject captured by this listener.
                            val targetSpeed = jsonObject.getString("minEffectiveSpeed")
                            val targetDistance = jsonObject.getString("minEffectiveMileage")
                            val targetStep = jsonObject.getDouble("minEffectiveStep")
                            val targetGps = jsonObject.getDouble("minEffectiveGPS")
                            RunPayStore.instance.startRunVo = StartRunVo(runId, targetSpeed, targetDistance, targetStep, targetGps)
                            AppRouter.openMap(this@MainActivity)
                            // Confirming leaves the saved run data in preferences; only cancel and
                            // the discard paths clear it.
                            fragment.dismissAllowingStateLoss()
                        }
                    })

                    fragment.setCancelListener(object : NoticeDialogFragment.CancelListener {
                        override fun onCancel() {
                            AppPreferences.saveRunData("")
                            fragment.dismissAllowingStateLoss()
                        }
                    })

                    fragment.show(supportFragmentManager, NoticeDialogFragment.getTag())
                } else {
                    AppPreferences.saveRunData("")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initTabListeners() {
        findViewById<ControlTextView>(R.id.tv_home).setOnClickListener(this)
        findViewById<ControlTextView>(R.id.tv_paobu).setOnClickListener(this)
        findViewById<ControlTextView>(R.id.tv_me).setOnClickListener(this)
    }

    private fun initUserInfo() {
        updateTabState()
        showFragment(selectedTab)
        userViewModel.refreshAccountInfo()
        Bugly.setUserId(this, UserStore.getInstance().userId?.toString())
    }

    override fun onClick(v: View?) {
        // The base class handles the click first; an id outside the three tabs keeps selectedTab
        // and just re-shows the current tab.
        super.onClick(v)
        when (v?.id) {
            R.id.tv_home -> {
                selectedTab = 0
            }
            R.id.tv_paobu -> {
                selectedTab = 1
            }
            R.id.tv_me -> {
                selectedTab = 2
            }
        }
        updateTabState(selectedTab)
        showFragment(selectedTab)
    }

    private val loginInvalidObserver = Observer<Int> {
        handleLoginInvalid(it)
    }

    private fun handleLoginInvalid(code: Int?) {
        // 101 and 9000 end the session: login state is cleared before leaving for the login
        // screen.
        if (code == 101 || code == 9000) {
            Logger.error("---接口收到登录失效：$code--")
            userViewModel.clearLoginState()
            showToast(getString(R.string.login_invalid))
            navigateToLogin()
        } else if (code == 1001) {
            if (selectedTab == 0) {
                return
            }
            selectedTab = 0
            updateTabState(selectedTab)
            showFragment(selectedTab)
        }
    }

    private val loginStateObserver = Observer<LoginState> {
        onLoginStateChanged(it)
    }

    // 101/105: logged in, 102: login failed, 108: logged out, 111: account cancelled
    private fun onLoginStateChanged(state: LoginState?) {
        when (state?.code) {
            101, 105 -> {
                Logger.error("----登录成功---")
            }
            // Login failure is only logged; 101 and 105 only log too, and codes not listed do
            // nothing.
            102 -> Logger.error(state?.error?.message)
            108 -> {
                Logger.error("----退出登录成功---")
                navigateToLogin()
            }
            111 -> {
                Logger.error("----注销账号成功---")
                navigateToLogin()
            }
        }
    }

    private fun navigateToLogin() {
        LoginActivity.start(this)
        // Finishing removes this screen so back from the login screen does not return to it.
        finish()
    }

    private fun showFragment(tab: Int) {
        selectedTab = tab
        // The run tab never goes into the fragment container, so whatever fragment was showing
        // stays visible.
        if (tab == 1) {
            requestRunPermissions()
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        // Fragments are looked up by tag first so ones restored by the fragment manager are reused
        // rather than added twice.
        var homeFragment = supportFragmentManager.findFragmentByTag(HomeFragment.getTag())
        var meFragment = supportFragmentManager.findFragmentByTag(MeFragment.TAG)
        // Whichever fragment is visible is hidden before the chosen one is shown; a tab value
        // other than 0, 1 or 2 leaves both hidden.
        if (homeFragment != null && homeFragment.isVisible) {
            transaction.hide(homeFragment)
        }
        if (meFragment != null && meFragment.isVisible) {
            transaction.hide(meFragment)
        }

        when (tab) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance()
                    transaction.add(R.id.main_fragment, homeFragment, HomeFragment.getTag())
                }
                transaction.show(homeFragment)
            }
            2 -> {
                if (meFragment == null) {
                    meFragment = MeFragment()
                    transaction.add(R.id.main_fragment, meFragment, MeFragment.TAG)
                }
                transaction.show(meFragment)
            }
        }

        // Skips the commit once the activity is destroyed; commitAllowingStateLoss also allows
        // committing after state has been saved.
        if (!isDestroyed) {
            transaction.commitAllowingStateLoss()
        }
    }


    private fun requestRunPermissions() {
        // All three outcomes open the start screen, so permission results never block starting a
        // run.
        PermissionHelper.requestAll(rxPermissions, object : PermissionHelper.Callback{
            override fun onGranted() {
                AppRouter.openStart(this@MainActivity)
            }

            override fun onDenied() {
                AppRouter.openStart(this@MainActivity)
            }

            override fun onError() {
                AppRouter.openStart(this@MainActivity)
            }
        }, disposables)
    }

    private fun updateTabState(tab: Int = 0) {
        // Tab 1 returns early, so the previous highlight stays and tv_paobu is only ever set to
        // unselected here.
        if (tab == 1) {
            return
        }

        findViewById<ControlTextView>(R.id.tv_home).isSelected = (tab == 0)
        findViewById<ControlTextView>(R.id.tv_paobu).isSelected = (tab == 1)
        findViewById<ControlTextView>(R.id.tv_me).isSelected = (tab == 2)
    }

    private fun registerReceivers() {
        if (networkReceiver == null) {
            networkReceiver = NetworkChangedReceiver()
        }
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkReceiver, filter)

        // observeForever is not tied to the lifecycle, so each observer must be removed in
        // unregisterReceivers with the same key and type.
        userViewModel.loginStateCenter.observeForever(loginStateObserver)
        LiveDataBus.get().with("key_live_data_int", Int::class.java)
                .observeForever(loginInvalidObserver)
    }

    private fun unregisterReceivers() {
        unregisterReceiver(networkReceiver)
        userViewModel.loginStateCenter.removeObserver(loginStateObserver)
        LiveDataBus.get().with("key_live_data_int", Int::class.java)
                .removeObserver(loginInvalidObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // These shared stores outlive this activity, so they are cleared here when the main screen
        // goes away.
        LoginStateCenter.getInstance().clear()
        RunPayStore.instance.clear()
        unregisterReceivers()
        LiveDataBus.get().clear()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            // Two back presses within 2000 ms exit the app: a press at 10,000 shows the toast, one
            // at 11,500 exits, but one at 12,500 would show the toast again.
            if (currentTime - lastBackPressTime > 2000) {
                showToastResId(R.string.str_again_click_exit_app)
                lastBackPressTime = currentTime
            } else {
                AppManager.getInstance().exit()
            }
            // Back is consumed in both branches, so the default handling never finishes this
            // activity on its own.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }
}
