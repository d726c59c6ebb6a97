/*
 * Shows the login screen by hosting LoginFragment, asks for phone and storage permissions, and
 * reacts to the login states that UserViewModel publishes. Each state code controls a loading
 * dialog. Code 100 shows it, and every other handled code dismisses it. On success the activity
 * routes the user onward and finishes. The view model must be fetched in onCreate before
 * observeLoginStatus runs. The dialog is built once per instance and released in onDestroy.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.logging.Logger
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.LoginState
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.user.fragment.LoginFragment
import com.mitaza.runpaycampus.util.PermissionHelper
import com.tbruyelle.rxpermissions2.RxPermissions

class LoginActivity : BaseActivity() {

    /**
     * Assigned in onCreate before observeLoginStatus reads it, so any use before that point
     * throws.
     */
    private lateinit var userViewModel: UserViewModel

    companion object Launcher {

        private val TAG = LoginActivity::class.java.simpleName

        /**
         * Starts a fresh LoginActivity with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login


    /**
     * Nullable so that onDestroy can drop it and the observer's safe calls do nothing afterwards.
     */
    private var loadingDialog: LoadingDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar(true)
        userViewModel = getViewModel(UserViewModel::class.java)
        // Add the fragment only on first creation. After recreation the fragment manager restores
        // LoginFragment itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fl_container, LoginFragment.newInstance(), LoginFragment.TAG)
                    .commitAllowingStateLoss()
        }

        // Passes the activity's disposables so the permission request subscription is tracked with
        // its other subscriptions.
        PermissionHelper.requestPhoneAndStorage(RxPermissions(this), disposable = disposables)

        observeLoginStatus()

        loadingDialog = LoadingDialogFragment().setDismissible(true).setMessage(getString(R.string.login_loading))

    }

    private fun observeLoginStatus() {

        // The centre is cleared before this observer is attached, so states it already holds are
        // not handled here.
        userViewModel.loginStateCenter.clear()

        userViewModel.loginStateCenter.observe(this, Observer<LoginState> { loginState ->
            when (loginState?.code) {
                // login started
                100 -> {
                    Logger.info("开始登录.....")
                    loadingDialog?.show(supportFragmentManager, LoadingDialogFragment.TAG)
                }
                // login succeeded
                101 -> {
                    Logger.info("登录成功.....")
                    loadingDialog?.dismiss()
                    // A newUser flag of true leads to identity certification. A false flag or null
                    // accountInfo leads to MainActivity. finish() then takes login off the back
                    // stack.
                    val accountInfo = UserStore.UserStoreAccess.get().accountInfo
                    if(accountInfo?.newUser==true){
                        IdentityCertifyActivity.start(this)
                    }else{
                        MainActivity.start(this)
                    }
                    finish()
                }
                // login failed
                102 -> {

                    Logger.info("登录失败.....${loginState.error?.code},${loginState.error?.message}")
                    loginState.error?.printStackTrace()
                    // Only an error code of exactly 0 falls back to the generic login_fail text. A
                    // null error also goes to the first branch, because null != 0.
                    if (loginState.error?.code!=0){
                        showToast(loginState.error?.message)
                    }else{
                        showToastResId(R.string.login_fail)
                    }
                    loadingDialog?.dismiss()
                }
                // third-party login failed
                104 -> {
                    loadingDialog?.dismiss()
                    showToastResId(R.string.login_third_fail)
                }
                // third-party login cancelled
                103 -> {
                    loadingDialog?.dismiss()
                    showToastResId(R.string.login_third_cancel)
                }
                // third-party app not installed
                106 -> {
                    loadingDialog?.dismiss()
                    showToastResId(R.string.no_install_third_notice)
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses only while the dialog is attached, then drops the reference so the fragment is
        // not held past this activity.
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            loadingDialog?.dismiss()
        }
        loadingDialog = null
    }

}
