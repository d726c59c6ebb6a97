/*
 * Edits the user's nickname. The title bar's right action sends the typed text through
 * UserViewModel.updateNickName, and observeResult applies the outcome. On success the cached user
 * in UserStore gets the new nickname and is saved under its uid before the activity closes; on
 * failure the message is shown and the screen stays open.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_setting_nick.*

class SettingNickFragment : BaseFragment() {
    
    companion object {

        val TAG: String = SettingNickFragment::class.java.simpleName

        fun newInstance(): SettingNickFragment {

            return SettingNickFragment()
        }
    }

    private lateinit var userViewModel: UserViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userViewModel = getViewModel(UserViewModel::class.java)
        initListeners()
        observeResult()
    }

    private fun observeResult() {
        userViewModel.nickNameResult.observe(this, Observer { result ->
            if (result.isSuccess) {
                val user = UserStore.getInstance().currentUser
                // The nickname stored here is read from edit_nick when the result arrives, not
                // taken from the value passed to updateNickName.
                user?.also { user.nickName = edit_nick.text.toString() }
                UserStore.getInstance().saveUser(user?.uid, user)
                activity?.finish()
            } else {
                showToast(result.message)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_setting_nick

    private fun initListeners() {
        title_view.setLeftIcOnClick {
            activity?.finish()
        }
        title_view.setRightTvOnClick {
            val nickName = edit_nick.text.toString()
            // TextUtils.isEmpty rejects only null or zero-length text, so a nickname made of
            // spaces is still sent.
            if (TextUtils.isEmpty(nickName)) {
                showToast(getString(R.string.str_setting_nick_hint))
            } else {
                userViewModel.updateNickName(nickName)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
