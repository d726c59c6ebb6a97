/*
 * Answers connectivity questions from the active NetworkInfo through the deprecated
 * ConnectivityManager API. A null context, a missing service and no active network all read as
 * offline.
 */
package cn.velrovo.utilscore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
@SuppressWarnings("deprecation")
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Identical to isNetworkConnected.
        return isNetworkConnected(context);
    }

    /**
     * ConnectivityManager.TYPE_* of the connected network (1 WIFI, 0 MOBILE, ...), -1 when offline.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        // Because of the connected check, a network that is still connecting also reports -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * "WIFI", "MOBILE", ... or "NONE" when offline.
     */
    public static String getNetTypeName(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when no
        // network is active.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
