/*
 * Sets up the application once per process: it configures the utility core, installs a global
 * RxJava error handler, then initializes third-party libraries. onCreate stores the application
 * context and instance, then runs initUtilsCore before initThirdParty, because initBugly and
 * initNetwork read back the channel that UtilsCore holds. initThirdParty wires toast, Bugly,
 * MobSDK, OssUploader, RxNet, ARouter and the refresh widgets in a fixed order. The nested objects
 * supply the RxJava error handler and the default pull-to-refresh header and footer.
 */
package com.mitaza.runpaycampus

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import cn.velrovo.utilscore.UtilsCore
import cn.velrovo.utilscore.util.AppInfo
import cn.velrovo.utilscore.util.DeviceUtils
import cn.velrovo.utilscore.utils.NetworkUtils
import cn.velrovo.utilscore.logging.Logger
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.target.ViewTarget
import com.hjq.toast.ToastUtils
import com.mitaza.runpaycampus.util.OssUploader
import com.mob.MobSDK
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.Bugly
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.internal.tls.OkHostnameVerifier
import org.net.rxnet.RxNet
import org.net.rxnet.params.HttpParams

class MyApp : Application() {
    /**
     * Assigned from applicationContext in onCreate; initBugly and initNetwork read it, so they
     * must not run before that assignment or lateinit access throws.
     */
    private lateinit var context: Context


    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        instance = this

        // Must run before initThirdParty: the channel it stores is read back through
        // UtilsCore.get().getChannel() by Bugly and the network common parameters.
        initUtilsCore()
        /**
         * 设置RxJava全局的默认错误处理
         */
        RxJavaPlugins.setErrorHandler(ErrorConsumer)
        // Runs after the RxJava handler is installed, so undeliverable RxJava errors raised during
        // these setups reach ErrorConsumer instead of the default handler.
        initThirdParty()
    }

    private fun initUtilsCore() {
        // The channel comes from AppInfo and is handed to UtilsCore, which then serves it to the
        // rest of the startup code.
        val channel = AppInfo.getChannel(this)
        UtilsCore.get()
            .setDebug(false)
            .setApplication(this)
            .setAppId("android_runpaycampus")
            .setChannel(channel)
            .setCrashReport(false)
            .setLogPrefix("RunPayCampus_ ")
            .build()
    }

    private fun initThirdParty() {
        //设置Glide使用的View tag id
        ViewTarget.setTagId(R.id.tag_glide)
        //初始化Toast
        ToastUtils.init(this)


        // Runs after initUtilsCore, so the channel Bugly is tagged with is already available.
        initBugly()

        //初始化MobSDK
        MobSDK.init(this)

        //OssUploader
        OssUploader.setAppContext(this)

        //初始化网络模块
        initNetwork()

        initReserved()

        //使用alibaba的路由管理
        ARouter.init(this)

        //设置刷新FooterView的footer
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FooterCreator)
        //设置刷新HeaderView的header
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(HeaderCreator)
        //配置没有更多数据的字符串
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.str_list_no_more_data_text)
    }

    private fun initBugly() {
        // The channel is set before Bugly.init, using the value UtilsCore captured in
        // initUtilsCore.
        Bugly.setAppChannel(context, UtilsCore.get().getChannel())
        Bugly.init(context, context.getString(R.string.bugly_app_id), false)
    }

    private fun initNetwork() {
        // Common parameters sent with every RxNet request, all converted to strings; they are read
        // once at startup, so netType and netTypeName describe the network at launch, not later
        // changes.
        val params = HttpParams()
        params.put("os", "android")
        params.put("osVersion", Build.VERSION.RELEASE)
        params.put("ispType", DeviceUtils.getIspType(context).toString())

        params.put("netType", NetworkUtils.getNetType(context).toString())
        params.put("netTypeName", NetworkUtils.getNetTypeName(context))
        //设置手机参数
        params.put("model", DeviceUtils.getModel())

        //设置应用版本
        params.put("app", "runpaycampus")
        params.put("appVersion", AppInfo.getVersionName(context))
        params.put("appVersionCode", AppInfo.getVersionCode(context).toString())

        params.put("deviceId", AppInfo.getDeviceId(context))
        params.put("channel", UtilsCore.get().getChannel())

        // The base URL can be overridden through the runpay.baseUrl system property; otherwise the
        // built-in default is used.
        RxNet.init(context) //全局context
            .debug(false)  //是否为debug
            .connectTimeout(15000) //连接超时
            .writeTimeout(10000)  //写入超时
            .readTimeout(10000) //读取超时
            .baseUrl(System.getProperty("runpay.baseUrl", "http://203.0.113.10:8081/"))
            .commonParams(params)//设置公共参数
            .hostnameVerifier(OkHostnameVerifier.INSTANCE)
            .build()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by the initialization code.
        MultiDex.install(this)
    }

    private fun initReserved() {
    }

    /**
     * Global RxJava fallback for errors that no subscriber handled: prints the stack trace and
     * logs it through the utility logger without rethrowing.
     */
    object ErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            handleError(throwable)
        }

        //统一处理异常的方法
        private fun handleError(error: Throwable) {
            error.printStackTrace()
            Logger.error("the subscribe() method default error handler" + error)
        }
    }

    object HeaderCreator : DefaultRefreshHeaderCreator {
        override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            // Title text 13, update time 11; used for every SmartRefreshLayout that sets no header
            // of its own.
            return ClassicsHeader(context).setTextSizeTitle(13f).setTextSizeTime(11f)
        }
    }

    object FooterCreator : DefaultRefreshFooterCreator {
        override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            // Footer title text 13; its "no more data" text comes from the static
            // REFRESH_FOOTER_NOTHING assigned in initThirdParty.
            return ClassicsFooter(context).setTextSizeTitle(13f)
        }
    }

    companion object {
        /**
         * Set to the running Application in onCreate; null before that point.
         */
        private var instance: MyApp? = null
    }
}
