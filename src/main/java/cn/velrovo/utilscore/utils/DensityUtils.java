/*
 * Converts between dp, sp and pixels using the display metrics of the given context.
 */
package cn.velrovo.utilscore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 尺寸换算；context 为 null 时用系统的屏幕参数
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds: 10 dp at density 2.75 is 27.5, and adding 0.5 gives
        // 28.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2pxMargin(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float px2sp(Context context, float px) {
        // No rounding is done here, so fractional sp values are returned.
        return px / metrics(context).scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }
}
