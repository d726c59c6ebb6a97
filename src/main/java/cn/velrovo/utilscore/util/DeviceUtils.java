/*
 * Reports the device model and maps the SIM operator code to one of four carrier constants.
 */
package cn.velrovo.utilscore.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public final class DeviceUtils {
    /**
     * These are the values getIspType returns; they are private, so callers compare against the
     * raw numbers 0 to 3.
     */
    private static final int ISP_UNKNOWN = 0;
    private static final int ISP_CHINA_MOBILE = 1;
    private static final int ISP_CHINA_UNICOM = 2;
    private static final int ISP_CHINA_TELECOM = 3;

    private DeviceUtils() {
    }

    /**
     * 运营商，按 SIM 的 MCC+MNC 判断：0 未知，1 移动，2 联通，3 电信
     */
    public static int getIspType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and a null operator both end as ISP_UNKNOWN.
        String operator = manager == null ? null : manager.getSimOperator();
        if (operator == null) {
            return ISP_UNKNOWN;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return ISP_CHINA_MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return ISP_CHINA_UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return ISP_CHINA_TELECOM;
            // Any code not listed above gives ISP_UNKNOWN.
            default:
                return ISP_UNKNOWN;
        }
    }

    public static String getModel() {
        // Build.MODEL is the model string reported by the device.
        return Build.MODEL;
    }
}
