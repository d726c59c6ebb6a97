/*
 * Shows the signed-in user's phone number and sends three actions to other code: changing the
 * password opens VerifyPhoneActivity, while closing the account and logging out call the
 * UserViewModel. The phone is first filled from UserStore's cached user and then refreshed each
 * time userStateLiveData emits. Results of logout and account closure come back through
 * loginStateCenter, where a numeric state picks between finishing the host activity and showing a
 * toast. All wiring happens in onViewCreated, and the view model is fetched before the listeners
 * and observers that use it.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dalvomex.business.user.User
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.dialog.NoticeDialogFragment
import com.mitaza.runpaycampus.user.activity.VerifyPhoneActivity
import kotlinx.android.synthetic.main.fragment_account_security.*

/**
 * 账户安全
 */
class AccountSecurityFragment : BaseFragment(), View.OnClickListener {
    // Assigned in onViewCreated before the click listeners are bound, so no click can reach it
    // uninitialised.
    private lateinit var userViewModel: UserViewModel

    companion object {
        private val TAG = AccountSecurityFragment::class.java.simpleName
        val tag: String
            get() = TAG

        fun newInstance(): AccountSecurityFragment {
            return AccountSecurityFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_account_security

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userViewModel = getViewModel(UserViewModel::class.java)
        bindClickListeners()
        // Seeds the number from the cached user so it appears before any LiveData emission.
        showPhone(UserStore.getInstance().getUser())
        observeViewModel()
    }

    private fun observeViewModel() {
        //添加登陆状态监听，用于退出登陆
        userViewModel.loginStateCenter.observe(this, Observer {
            // A null event gives a null state and matches no branch; any state other than the four
            // listed is ignored.
            when (it?.state) {
                //注销登陆
                108 -> activity?.finish()
                //退出登陆失败
                109 -> {
                    // Error code 0 shows the local logout_fail string; any other code shows the
                    // error's own message.
                    if (it.error?.code == 0) {
                        showToastRes(R.string.logout_fail)
                    } else {
                        showToast(it.error?.message)
                    }
                }
                //注销账号
                111 -> {
                    showToastRes(R.string.str_delete_suc)
                }
                112 -> {
                    showToast(it.error?.message)
                }
            }
        })
      //获取电话
        userViewModel.userStateLiveData.observe(this, Observer {
         showPhone(it)
        })
    }

    // A null user leaves the current text untouched rather than clearing it.
    private fun showPhone(user: User?) {
        user?.let {
            tv_phone_num.text = it.phone
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //修改密码
            R.id.tv_modify_psd ->VerifyPhoneActivity.start(context!!)
            //注销
            R.id.view_close_account -> userViewModel.closeAccount()
            //退出登陆
            R.id.btn_exit_account -> {
                // Logout needs confirmation in a dialog, whereas closeAccount above runs straight
                // away on click.
                val dialog = NoticeDialogFragment.newInstance(getString(R.string.str_logout_dialog))
                dialog.setConfirmListener(object : NoticeDialogFragment.ConfirmListener {
                    override fun onConfirm() {
                        userViewModel.logout()
                    }
                })
                // The dialog goes into childFragmentManager, so it belongs to this fragment rather
                // than the activity.
                dialog.show(childFragmentManager, NoticeDialogFragment.getTag())
            }
        }
    }

    private fun bindClickListeners() {
        btn_exit_account.setOnClickListener(this)
        tv_modify_psd.setOnClickListener(this)
        view_close_account.setOnClickListener(this)
    }
}
