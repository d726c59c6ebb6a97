/*
 * Hosts an H5Fragment web page inside a screen with its own back, close and title controls. start
 * passes the content, a type and a title text as extras. onCreate reads them, sets the title,
 * shows a right-hand "more" button for type 3, and adds the fragment only when none with the same
 * tag is attached, so a recreated activity reuses the restored fragment. Back goes to the
 * fragment's goBack and close finishes the activity, while setWebJsBean lets the page replace the
 * right-hand button.
 */
package com.mitaza.runpaycampus.others.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.AppRouter
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.others.fragment.H5Fragment
import kotlinx.android.synthetic.main.activity_h5.*

class H5Activity : BaseActivity() {

    private var fragment: H5Fragment? = null
    private var jsBeanWrapper: H5Fragment.WebJsBeanWrapper? = null
    private var data: String? = null
    private var text: String? = ""
    private var type: Int? = 0

    companion object {
        fun start(
            context: Context,
            data: String?,
            type: Int? = 0,
            text: String? = ""
        ) {
            // Null or empty data starts nothing.
            if (TextUtils.isEmpty(data)) return
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("type", type)
            intent.putExtra("text", text)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_h5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar(true)

        data = intent?.getStringExtra("data")
        text = intent?.getStringExtra("text")
        type = intent?.getIntExtra("type", 0)

        iv_nav_back.setOnClickListener {
            onBackPressed()
        }
        iv_close.setOnClickListener {
            finish()
        }
        // Opens notices by default; setWebJsBean may replace this listener later.
        tv_right_title.setOnClickListener {
            AppRouter.openNotice(this)
        }

        setTitle(text)
        if (type == 3) {
            showRightTitle()
        }
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so checking first avoids adding a second copy.
        fragment = supportFragmentManager.findFragmentByTag(H5Fragment.getTag()) as H5Fragment?
        if (fragment == null) {
            fragment = H5Fragment.newInstance(data, type)
            // commitAllowingStateLoss lets the add proceed even after state has been saved, though
            // it may then be missing on restore.
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, fragment!!, H5Fragment.getTag())
                .commitAllowingStateLoss()
        }
    }

    private fun setTitle(title: String?) {
        tv_center_title.text = title
    }

    // The default back handling is never called, so leaving by back depends on the fragment's
    // goBack, and with no fragment back does nothing.
    override fun onBackPressed() {
        fragment?.let {
            it.goBack()
        }
    }

    private fun showRightTitle() {
        tv_right_title.visibility = View.VISIBLE
        tv_right_title.text = getString(R.string.str_more)
    }

    // Only type 1 changes the button: it shows data's title and, on tap, loads data's link in the
    // fragment. Any other type only updates the stored wrapper.
    fun setWebJsBean(bean: H5Fragment.WebJsBeanWrapper?) {
        jsBeanWrapper = bean
        if (bean == null) return
        val data: H5Fragment.WebJsBeanVo? = bean.data
        if (bean.type == 1) {
            tv_right_title.visibility = View.VISIBLE
            tv_right_title.text = data?.title
            tv_right_title.setOnClickListener {
                fragment?.loadUrl(data?.link)
            }
        }
    }
}
