/*
 * Shows either a web address or a raw HTML string from the fragment arguments in a WebView, with a
 * simulated progress bar, a JavaScript bridge and an image picker for the page's file inputs.
 * onCreate reads the "data" and "type" values that newInstance stores. onViewCreated loads the
 * content, starts the progress ticks, configures the WebView and installs a client that decides
 * where links open. When a page finishes, its getRightTitleInfo() result is parsed into
 * WebJsBeanWrapper and passed to an H5Activity host. A file chooser request is held in a field
 * until onActivityResult completes or cancels it.
 */
package com.mitaza.runpaycampus.others.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import cn.velrovo.utilscore.utils.BrowserUtils
import cn.velrovo.utilscore.utils.DensityUtils
import cn.velrovo.utilscore.logging.Logger

import com.google.gson.Gson
import com.dalvomex.common.annotation.KeepBean
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.GlideImageEngine
import com.mitaza.runpaycampus.base.ui.BaseActivity
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.others.JsBridge
import com.mitaza.runpaycampus.others.activity.H5Activity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.lang.ref.WeakReference
import java.util.Locale

class H5Fragment : BaseFragment() {

    private var data: String? = null
    private var type: Int? = null
    /**
     * Simulated load percentage that ProgressRunnable raises in steps of 3.
     */
    private var progress = 0
    private var jsBeanWrapper: WebJsBeanWrapper? = null
    /**
     * Single-URI upload callback, used only by the below-API-21 branches of onActivityResult.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * The one pending multi-URI callback from onShowFileChooser, kept until onActivityResult
     * answers it.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private val handler = Handler()
    /**
     * Holds the fragment only weakly, so a queued tick does not keep it reachable.
     */
    private val progressRunnable = ProgressRunnable(this)
    private val gson = Gson()

    override fun getLayoutId() = R.layout.fragment_h5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            data = bundle.getString("data")
            // newInstance always writes "type", storing 0 for null, so the TEXT default applies
            // only to bundles built some other way.
            type = bundle.getInt("type", WebJsBeanWrapper.TEXT)
        }
    }

    override fun onDestroy() {
        // Drops any queued tick, since each tick re-posts itself and the chain would otherwise
        // keep running.
        handler.removeCallbacks(progressRunnable)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With nothing to show, the host activity is closed instead of leaving a blank page.
        if (TextUtils.isEmpty(data)) {
            activity?.finish()
            return
        }
        handler.post(progressRunnable)
        data!!.apply {
            if (startsWith("http://") || startsWith("https://")) {
                requireView().findViewById<WebView>(R.id.webView)
                    .loadUrl(this)
            }else {
                requireView().findViewById<WebView>(R.id.webView)
                    .loadDataWithBaseURL(null,this,"text/html","utf-8",null)
            }
        }
        initWebView()
        requireView().findViewById<WebView>(R.id.webView).webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Only the site the app opened loads here, where the JS bridge answers; other
                    // sites open in the browser.
                    if (Uri.parse(url ?: "").host != Uri.parse(data).host) {
                        BrowserUtils.open(activity, url)
                        return true
                    }
                    view?.loadUrl(url ?: "")
                    return false
                }

                override fun onPageFinished(webView: WebView?, url: String?) {
                    super.onPageFinished(webView, url)
                    Logger.info("progress onPageFinished=$progress");
                    // Here view is the fragment's root view, because the callback parameter is
                    // named webView. The bar jumps from the simulated 96 to 100 and is then
                    // hidden.
                    view?.findViewById<ProgressBar>(R.id.progress_bar)
                        ?.progress = 100
                    view?.findViewById<ProgressBar>(R.id.progress_bar)
                        ?.visibility = View.GONE
                    try {
                        // The callback gets the script's return value encoded as JSON text. A
                        // missing or undefined result comes back as the text null.
                        requireView().findViewById<WebView>(R.id.webView).evaluateJavascript(
                            "getRightTitleInfo()",
                            object : ValueCallback<String?> {
                                override fun onReceiveValue(s: String?) {
                                    Logger.error("js showTitleRightNotice 方法回调：$s ")
                                    if (!TextUtils.isEmpty(s)) {
                                        if ("null" != s!!.lowercase(Locale.getDefault())) {
                                            // Only a JSON object with type and data fields fills
                                            // the wrapper. It is stored in the field and replaces
                                            // any earlier one.
                                            jsBeanWrapper = gson.fromJson<WebJsBeanWrapper>(
                                                s,
                                                WebJsBeanWrapper::class.java
                                            )
                                            // Hosts other than H5Activity get no title info.
                                            if (activity is H5Activity) {
                                                (activity as H5Activity).setWebJsBean(jsBeanWrapper)
                                            }
                                        }
                                    }
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
    }

    companion object {
        private val TAG = H5Fragment::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

        /**
         * Builds the argument bundle that onCreate reads, storing a null type as 0.
         */
        fun newInstance(data: String?, type: Int?): H5Fragment {
            val h5Fragment = H5Fragment()
            val bundle = Bundle()
            bundle.putString("data", data)
            bundle.putInt("type", type ?: 0)
            h5Fragment.arguments = bundle
            return h5Fragment
        }

        // Advances the simulated loading progress every 10 ms until it reaches 96.
        class ProgressRunnable(fragment: H5Fragment) : Runnable {
            private val fragmentRef = WeakReference(fragment)
            override fun run() {
                fragmentRef.get()?.let { fragment ->
                    Logger.info("progress=${fragment.progress}");
                    // Starting from 0, the ticks go 3, 6, … 96, which takes 32 posts of about 10
                    // ms each. Once 96 is reached no further tick is posted, and onPageFinished
                    // supplies the final 100.
                    if (fragment.progress < 96) {
                        fragment.progress += 3
                        fragment.requireView()
                            .findViewById<ProgressBar>(R.id.progress_bar).progress = fragment.progress
                        fragment.handler.postDelayed(fragment.progressRunnable, 10L)
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        // Page scripts reach JsBridge under the name RunPayCampusJsUserObject. A host activity
        // that is not a BaseActivity makes this cast throw ClassCastException.
        webView.addJavascriptInterface(
            JsBridge(activity as BaseActivity),
            "RunPayCampusJsUserObject"
        )
        // Appends a marker to the default user agent, so requests from this view carry "
        // RunPayCampus".
        webSettings.userAgentString = webSettings.userAgentString + " RunPayCampus"
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // An earlier pending request is answered with null before it is replaced, so that
                // page's input is not left waiting.
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = filePathCallback
                // Allows one image and uses request code 25, which onActivityResult matches.
                openImagePicker(1, 25)
                // Returning true tells the WebView that the app will call filePathCallback itself.
                return true
            }
        }
    }

    private fun openImagePicker(maxCount: Int, requestCode: Int) {
        Matisse.from(this)
            .choose(MimeType.ofImage(), false)
            .countable(true)
            .maxSelectable(maxCount)
            .gridExpectedSize((DensityUtils.getScreenWidth(context) / 2).toInt())
            .restrictOrientation(-0x1)
            .thumbnailScale(0.85f)
            .imageEngine(GlideImageEngine())
            .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled or failed pick still answers the waiting callback with null and clears it,
        // which lets the page open the chooser again.
        if (resultCode != Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (null == uploadMessageAboveL) {
                    return
                }
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            } else {
                if (null == uploadMessage) {
                    return
                }
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }
        // Only request code 25, the image picker, is handled; other codes are ignored.
        when (requestCode) {
            25 -> {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (null == uploadMessageAboveL) {
                        return
                    }
                    // Matisse returns the selected content URIs, which become the array the
                    // WebView expects.
                    val result: List<Uri> = Matisse.obtainResult(intent)
                    if (result.isNotEmpty()) {
                        uploadMessageAboveL?.onReceiveValue(result.toTypedArray())
                    }
                    uploadMessageAboveL = null
                } else {
                    if (null == uploadMessage) {
                        return
                    }
                    uploadMessage?.onReceiveValue(intent?.data)
                    uploadMessage = null
                }
            }
            else -> {
            }
        }
    }

    fun goBack() {
        val webView: WebView = requireView().findViewById(R.id.webView)
        // Steps back through the WebView's own history first, and closes the host only when no
        // earlier page exists.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity?.finish()
        }
    }

    /**
     * Null or empty addresses are ignored. Other addresses load directly, without the host check
     * that link clicks go through.
     */
    fun loadUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.loadUrl(url!!)
    }

    @KeepBean
    data class WebJsBeanWrapper(var type: Int = 0, var data: WebJsBeanVo? = null) {
        companion object {
            const val TEXT = 1
            const val SHARE = 2
        }
    }

    @KeepBean
    data class WebJsBeanVo(
        var pict: String? = "",
        var title: String? = "",
        var link: String? = "",
        var desc: String? = ""
    )
}
