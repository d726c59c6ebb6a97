/*
 * Exposes a few native functions to JavaScript running in a WebView, and only methods marked
 * @JavascriptInterface are callable from the page. They return the device id and the uid held by
 * UserStore, copy text to the clipboard, and open a URL through BrowserUtils with the activity
 * passed in.
 */
package com.mitaza.runpaycampus.others

import android.webkit.JavascriptInterface
import cn.velrovo.utilscore.UtilsCore
import cn.velrovo.utilscore.utils.AppUtils
import cn.velrovo.utilscore.utils.BrowserUtils
import cn.velrovo.utilscore.utils.ClipboardUtils
import com.google.gson.Gson
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.base.ui.BaseActivity

class JsBridge(private val activity: BaseActivity) {

    private val gson = Gson()

    @JavascriptInterface
    fun getDeviceId(): String = AppUtils.getDeviceId(activity)

    /**
     * Returns null when UserStore has no uid.
     */
    @JavascriptInterface
    fun getCurrentUid(): String? = UserStore.instance().getUid()?.toString()

    @JavascriptInterface
    fun clipboardToPhone(content: String) {
        val appContext = UtilsCore.get().context
        ClipboardUtils.copyText(appContext, content)
    }

    /**
     * 打开浏览器
     *
     * @param url url
     */
    @JavascriptInterface
    fun openBrowser(url: String) {
        BrowserUtils.open(activity, url)
    }
}
