/*
 * Activity base using the common title layout: onCreate makes the status bar transparent and wires
 * the title's left icon to goBack, whose default finishes the activity. findView caches lookups by
 * id, and setTitleRes sets the title text from a string resource.
 */
package com.mitaza.runpaycampus.base.ui

import android.os.Bundle
import android.view.View
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.widget.TitleCommonView

open class BaseTitleActivity : BaseActivity() {
    private var titleViewCache: HashMap<Int, View>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar(true)
        val titleView = findView(R.id.title_view ) as TitleCommonView
        titleView.setLeftIcOnClick(object : TitleCommonView.OnLeftIconClickListener {
            override fun onLeftIconClick() {
                goBack()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_common_title

    open fun goBack() {
        finish()
    }

    fun setTitleRes(titleRes: Int) {
        val titleView = findView(R.id.title_view) as TitleCommonView
        titleView.setTitle(getString(titleRes))
    }

    fun findView(id: Int): View {
        if (titleViewCache == null) {
            titleViewCache = HashMap()
        }
        // getOrPut searches only on the first request for an id; the cache is never cleared, so
        // later calls return the view found first for the activity's whole lifetime.
        return titleViewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }
}
