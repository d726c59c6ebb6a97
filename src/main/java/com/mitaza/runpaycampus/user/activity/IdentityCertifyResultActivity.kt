/*
 * Shows the outcome of identity certification below a common title bar. The success flag arrives
 * in the intent under "data" and is passed to IdentityCertifyResultFragment. The title bar's
 * complete text and the back key both open MainActivity and finish this screen, so both exits lead
 * to the home screen.
 */
package com.mitaza.runpaycampus.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.base.ui.widget.TitleCommonView
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.user.fragment.IdentityCertifyResultFragment
import kotlinx.android.synthetic.main.activity_common_title.*

class IdentityCertifyResultActivity : BaseActivity() {

    // Starts as true and is overwritten from the intent in onCreate before the fragment is built.
    private var isResultSuccess: Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_common_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentStatusBar(true)

        // Defaults to true when the extra is absent, the same as the default of start().
        isResultSuccess = intent.getBooleanExtra("data", true)

        title_view.setLeftImage(0)
        title_view.setTitle(getString(R.string.str_student_identity_certify))
        title_view.setRightText(getString(R.string.str_complete))
        // This is the same exit as the back key in onKeyDown.
        title_view.setRightTvOnClick(object : TitleCommonView.OnRightTextClickListener {
            override fun onRightTextClick() {
                MainActivity.start(this@IdentityCertifyResultActivity)
                finish()
            }
        })

        // On recreation no new fragment is added; the one restored by the fragment manager is
        // used.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, IdentityCertifyResultFragment.newInstance(isResultSuccess), IdentityCertifyResultFragment.tag)
                .commitAllowingStateLoss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.start(this)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(context: Context, isSuccess: Boolean = true) {
            val intent = Intent(context, IdentityCertifyResultActivity::class.java)
            intent.putExtra("data", isSuccess)
            context.startActivity(intent)
        }
    }
}
