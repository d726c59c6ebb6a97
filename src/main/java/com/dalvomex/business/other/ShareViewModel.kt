/*
 * Shares a bitmap as an image through a ShareSDK Platform and reports the outcome as a
 * ShareResponse status code in LiveData. share builds the ShareParams, installs a listener on the
 * platform and then starts the share. The listener callbacks later write 200 on completion, 400 on
 * error and 300 on cancel into the shared shareResult. The same LiveData is returned on every
 * call, so observers see the latest outcome of any share.
 */
package com.dalvomex.business.other

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.velrovo.utilscore.UtilsCore
import cn.velrovo.utilscore.logging.Logger
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.dalvomex.business.BaseViewModel
import com.dalvomex.business.source.MyDatabase
import com.dalvomex.business.user.engine.datasoure.local.UserLocalDataSourceImpl

class ShareViewModel() : BaseViewModel() {

    /**
     * Built lazily, so the database is opened only on first access, using the context from
     * UtilsCore.
     */
    private val userLocalDataSourceImpl by lazy {
        UserLocalDataSourceImpl(MyDatabase.getDatabase(UtilsCore.get().context))
    }

    /**
     * One holder is shared by all share calls, and it keeps its last value, so a newly attached
     * observer at once receives the previous outcome.
     */
    val shareResult = MutableLiveData<ShareResponse>()

    /**
     * With a null platform nothing is shared, and the existing LiveData is returned unchanged.
     */
    fun share(plat: Platform?, bitmap: Bitmap): LiveData<ShareResponse> {
        if (plat != null) {

            val sp = Platform.ShareParams()
            sp.setImageData(bitmap)

            sp.setTitle("校园跑")
            sp.setTitleUrl("http://www.campusrun.example") // 标题的超链接
            sp.setText("校园跑运动分享")
            sp.setUrl("http://www.campusrun.example")
            sp.setSite("校园跑")
            sp.setSiteUrl("http://www.campusrun.example")
            // Selects image sharing for the bitmap set above, while the title, text and link
            // fields are still supplied.
            sp.setShareType(Platform.SHARE_IMAGE)

            // 设置平台分享监听器
            plat.setPlatformActionListener(object : PlatformActionListener {
                override fun onComplete(
                    platform: Platform,
                    action: Int,
                    hashMap: HashMap<String, Any>
                ) {
                    Logger.info("分享到平台 " + platform.name + ": 成功....." + action)
                    // Setting value must happen on the main thread, so these callbacks are
                    // expected to arrive there.
                    shareResult.value = ShareResponse(200)
                }

                override fun onError(
                    platform: Platform,
                    action: Int,
                    throwable: Throwable
                ) {
                    Logger.info("分享到平台 " + platform.name + ": 失败....." + action + "----" + throwable)
                    shareResult.value = ShareResponse(400)
                }

                override fun onCancel(platform: Platform, action: Int) {
                    Logger.info("分享到平台 " + platform.name + ": 取消....." + action)
                    shareResult.value = ShareResponse(300)
                }
            })
            // Starts only after the listener is in place, so no callback is lost; the result
            // arrives asynchronously, after share has returned.
            plat.share(sp)
        }
        return shareResult
    }


    companion object

    /**
     * status holds the code written by the listener; the share flow leaves both target fields
     * null.
     */
    data class ShareResponse(
        var status: Int,
        var targetId: Long? = null,
        var targetNick: String? = null
    )
}
