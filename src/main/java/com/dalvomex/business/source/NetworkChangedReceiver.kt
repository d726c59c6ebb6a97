/*
 * Turns connectivity broadcasts into a NetWorkStatus posted to the shared NetWorkChangedLiveData.
 * Below API 21 it reads the Wi-Fi and mobile NetworkInfo directly; from API 21 it walks every
 * network and folds types into a coded sum. Observers of the LiveData see the new status. Writes
 * use setValue, which must run on the main thread, where onReceive is called unless another
 * handler was given at registration.
 */
package com.dalvomex.business.source

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import cn.velrovo.utilscore.logging.Logger

class NetworkChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // ConnectivityManager.allNetworks exists only from API 21, so older devices query each
        // network type instead.
        if (Build.VERSION.SDK_INT < 21) {
            val connectivityManager: ConnectivityManager? =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val wiFiNetworkInfo: NetworkInfo? = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val mobileNetworkInfo: NetworkInfo? = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // If either type has no info, nothing is posted and observers keep the previous
            // status.
            if (wiFiNetworkInfo == null || mobileNetworkInfo == null) return
            when {
                wiFiNetworkInfo.isConnected && mobileNetworkInfo.isConnected -> {
                    Logger.info("WIFI已连接,移动数据已连接")
                    // Status fields are ordered isConnected, isWifi, isMobile.
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(true, true, true)
                }
                wiFiNetworkInfo.isConnected && !mobileNetworkInfo.isConnected -> {
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(true, true, false)
                    Logger.info("WIFI已连接,移动数据已断开")
                }
                !wiFiNetworkInfo.isConnected && mobileNetworkInfo.isConnected -> {
                    Logger.info("WIFI已断开,移动数据已连接")
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(true, false, true)
                }
                else -> {
                    Logger.info("WIFI已断开,移动数据已断开")
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(false, false, false)
                }
            }
        } else {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networks = cm.allNetworks
            var networkSum = 0

            // mobile disconnected +1, mobile connected +2, wifi +4
            for (index in networks.indices) {
                // One network without info ends the whole call, posting nothing even if other
                // networks were already counted.
                val networkInfo = cm.getNetworkInfo(networks[index]) ?: return
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected) {
                    networkSum += 1
                }
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected) {
                    networkSum += 2
                }
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    // Wi-Fi adds 4 whether or not it is connected; for example Wi-Fi plus a
                    // disconnected mobile network gives 4 + 1 = 5, reported as Wi-Fi connected.
                    networkSum += 4
                }
            }
            // Sums not listed here post nothing and leave the previous status (e.g. 3, two mobile networks).
            when (networkSum) {
                // 0 means no networks at all; 1 means only a disconnected mobile network.
                0, 1 -> {
                    Logger.info("WIFI已断开,移动数据已断开")
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(false, false, false)
                }
                2 -> {
                    Logger.info("WIFI已断开,移动数据已连接")
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(true, false, true)
                }
                4, 5 -> {
                    Logger.info("WIFI已连接,移动数据已断开")
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(true, true, false)
                }
                // 6 is Wi-Fi (4) plus a connected mobile network (2).
                6 -> {
                    Logger.info("WIFI已连接,移动数据已连接")
                    NetWorkChangedLiveData.getInstance().value = NetWorkStatus(true, true, true)
                }
            }
        }
    }

    /**
     * Every flag defaults to false, so NetWorkStatus() means fully offline.
     */
    data class NetWorkStatus(
            val isConnected: Boolean = false,
            val isWifi: Boolean = false,
            val isMobile: Boolean = false
    )
}
