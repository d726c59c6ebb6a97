/*
 * Reads the channel, version and device id of the running package through PackageManager. A lookup
 * of the app's own package that fails falls back to "" or 0 rather than throwing.
 */
package cn.velrovo.utilscore.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.velrovo.utilscore.utils.AppUtils;

/**
 * 应用信息
 */
public final class AppInfo {
    private AppInfo() {
    }

    /**
     * 渠道：manifest 中 application 的 meta-data "CHANNEL"，没有时为 ""
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values may come back as non-String types, so toString() is used; a missing
            // bundle and a missing key both give "".
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Reads the deprecated int versionCode, hence the suppression.
        return info == null ? 0 : info.versionCode;
    }

    public static String getDeviceId(Context context) {
        // Delegates to AppUtils, so both entry points return the same fallback id.
        return AppUtils.getDeviceId(context);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
