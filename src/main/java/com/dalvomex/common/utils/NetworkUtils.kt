/*
 * Reports whether the device has a usable active network by reading ConnectivityManager's
 * activeNetworkInfo; a null context, missing service or absent network all yield false.
 */
package com.dalvomex.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    private val TAG = NetworkUtils::class.java.simpleName


    /**
     * Check the network connection is available
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        val manage = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = manage?.activeNetworkInfo
        // && binds tighter than ||, so a network counts when it is connected, or when it is
        // available and still connecting.
        if (networkInfo == null || !(networkInfo.isConnected || networkInfo.isAvailable && networkInfo.isConnectedOrConnecting)) {
            return false
        } else {
            return true
        }
    }
}
