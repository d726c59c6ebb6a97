/*
 * Shows a splash screen that waits for the user's account info from UserViewModel, then runs a
 * three-second on-screen countdown and a fade-in of the background image before opening the main
 * screen or the login screen. The fade animation's final end action navigates automatically, and
 * tapping the countdown text navigates at once. Both paths go through navigateToNextScreen, which
 * cancels the animation first so its pending end action does not navigate again. The countdown
 * subscription is held in the inherited disposables and cleared on skip and in onDestroy.
 */
package com.mitaza.runpaycampus.others.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.logging.Logger
import com.dalvomex.business.init.SplashViewModel
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.vo.AccountInfo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.user.activity.LoginActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_splash.*
import me.jessyan.autosize.internal.CancelAdapt
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity(), CancelAdapt {

    private lateinit var userViewModel: UserViewModel
    private var accountInfo: AccountInfo? = null

    private val countdownSeconds = 3L

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //判断是否打开重复的Activity
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // A copy brought to front from the back stack closes at once, without starting the
            // countdown or navigating.
            finish()
            return
        }

        if (savedInstanceState != null) {
            // After a restore, the launch intent is swapped for an empty one, so the recreated
            // activity no longer holds its original launch data.
            intent = Intent()
        }
        initViewModel()
        observeAccountInfo()
    }

    private fun initViewModel() {
        userViewModel = getViewModel(UserViewModel::class.java)
        getViewModel(SplashViewModel::class.java)
    }

    private fun observeAccountInfo() {
        tv_remain_time.setOnClickListener {
            navigateToNextScreen()
            disposables.clear()
        }
        val data = userViewModel.getAccountInfo()
        data?.observe(this, Observer { info ->
            accountInfo = info
            Logger.error("用户token：" + (if (TextUtils.isEmpty(info.accessToken)) "empty" else "***"))

            startCountdown()
            playFadeInAnimation(countdownSeconds)
        })
    }

    private fun startCountdown() {
        tv_remain_time.visibility = View.VISIBLE
        // Ticks 0, 1 and 2 map to 3, 2 and 1. Because doOnSubscribe shows 3 at once, the text
        // reads 3, 3, 2, 1 over about three seconds.
        disposables.add(Flowable.interval(1, TimeUnit.SECONDS)
                .take(countdownSeconds)
                .map { aLong -> countdownSeconds - aLong }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    tv_remain_time.text = formatRemainingText(countdownSeconds)
                }
                .subscribe { l -> tv_remain_time.text = formatRemainingText(l) })
    }

    private fun formatRemainingText(seconds: Long?): String {
        return String.format("%d跳过", seconds)
    }

    private fun playFadeInAnimation(seconds: Long?) {
        iv_splash_bg.alpha = 0f
        // Waits 200 ms (the later setStartDelay wins), sets alpha to 0.4 and fades to 1 over 500
        // ms. It then runs an animation of seconds×1000 ms (3000 ms here) that changes nothing,
        // and its end navigates.
        iv_splash_bg.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay(0)
                .withStartAction { iv_splash_bg.alpha = 0.4f }
                .withEndAction { iv_splash_bg.animate().setDuration((if (seconds != null) seconds else 0L) * 1000).withEndAction { navigateToNextScreen() }.start() }
                .setStartDelay(200)
                .start()
    }

    //跳转到下一个页面，如果已经登陆了，就不需要再登陆。
    private fun navigateToNextScreen() {
        cancelFadeAnimation()
        // Counts as logged in only with an account, a non-zero uid and a non-empty token.
        if (accountInfo != null && accountInfo!!.uid != 0L && !TextUtils.isEmpty(accountInfo!!.accessToken)) {
            MainActivity.start(this)
        } else {
            LoginActivity.start(this)
        }
        finish()
    }

    override fun onDestroy() {
        // Cancelling keeps the pending end action from navigating after destruction.
        cancelFadeAnimation()
        disposables.clear()
        super.onDestroy()
    }

    //取消动画
    private fun cancelFadeAnimation() {
        iv_splash_bg.animate().cancel()
    }
}
