/*
 * Shows the signed-in student's profile page and routes taps to the related screens. Views are
 * first filled from the user cached in UserStore, then kept current by observing the UserViewModel
 * user state and the RunPayStore term-run data. A single onClick handles five views, dispatching
 * by view id; the certification tap picks its screen from the cached user's authentication code.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.dalvomex.business.runpay.RunPayStore
import com.dalvomex.business.runpay.vo.TermRunVo
import com.dalvomex.business.user.User
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.GlideApp
import com.mitaza.runpaycampus.base.ImageLoader
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.user.activity.AccountSecurityActivity
import com.mitaza.runpaycampus.user.activity.FeedBackActivity
import com.mitaza.runpaycampus.user.activity.IdentityCertifyActivity
import com.mitaza.runpaycampus.user.activity.IdentityCertifyResultActivity
import com.mitaza.runpaycampus.user.activity.UserInfoActivity
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : BaseFragment(), View.OnClickListener {
    
    companion object {

        val TAG: String = MeFragment::class.java.simpleName
    }

    private lateinit var userViewModel: UserViewModel

    // The view model must be assigned before observeData reads the lateinit field, and the
    // synthetic view references used by initViews and fillUserInfo exist only once the view is
    // created.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userViewModel = getViewModel(UserViewModel::class.java)
        initViews()
        initListeners()
        fillUserInfo(UserStore.getInstance().currentUser)
        observeData()
    }

    private fun observeData() {
        userViewModel.userStateLiveData.observe(this, Observer<User> { this.fillUserInfo(it) })
        // The observer ignores the emitted value and reads termRunVo from the store again; if it
        // or its originaltotalMileage is null, the label shows "0".
        RunPayStore.getInstance().termRunLiveData.observe(this, Observer<TermRunVo> {
            tv_km_num.text = RunPayStore.getInstance().termRunVo?.originaltotalMileage ?: "0"
        })
    }

    private fun initViews() {
        tv_km_num.typeface = typeface
    }

    private fun fillUserInfo(user: User?) {
        // A null user returns early, leaving whatever the views already show.
        if (null == user) return

        ImageLoader.loadImage(GlideApp.with(iv_avatar), user.avatarUrl, iv_avatar)
        tv_name.text = user.studentName
        // A null or empty student number leaves the label blank; otherwise the number follows a
        // fixed prefix.
        tv_id.text = if (TextUtils.isEmpty(user.studentNumber)) "" else "学号：" + user.studentNumber
        // Code 1 shows the not-certified text and 2 the not-passed text; any other value, such as
        // 0, shows the certified text.
        tv_student_identity_certify_info.text = when (user.authentication) {
            1 -> getString(R.string.str_un_certify)
            2 -> getString(R.string.str_not_pass)
            else -> getString(R.string.str_certify)
        }
        // fillInfo is nullable, so only an explicit true blanks the label; false or null shows the
        // not-edited hint.
        tv_personal_data_info.text = if (user.fillInfo == true) "" else getString(R.string.str_not_edit)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cardview_run_bg -> AppRouter.openRecord(context!!)
            //学生认证
            R.id.tv_student_identity_certify -> {
                // Only codes 0, 1 and 2 are handled, so another code or no cached user makes the
                // tap do nothing. Every branch uses context!!, so the fragment must be attached.
                when (UserStore.getInstance().currentUser?.authentication) {
                    0 -> IdentityCertifyResultActivity.start(context!!)
                    1 -> IdentityCertifyActivity.start(context!!)
                    2 -> IdentityCertifyResultActivity.start(context!!, false)
                }
            }

            R.id.tv_personal_data -> {
                UserInfoActivity.start(context!!)
            }
            R.id.tv_account_security -> {
                AccountSecurityActivity.start(context!!)
            }
            R.id.tv_feed_back -> {
                FeedBackActivity.start(context!!)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_me

    private fun initListeners() {
        cardview_run_bg.setOnClickListener(this)
        tv_student_identity_certify.setOnClickListener(this)
        tv_personal_data.setOnClickListener(this)
        tv_account_security.setOnClickListener(this)
        tv_feed_back.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
