/*
 * Running maths on GPS fixes. It classifies the movement between two saved fixes, measures
 * distance rounded to two decimals, and derives pace and calorie text. formatPace builds on
 * paceSeconds, and classifyMovement builds on calculateDistance.
 */
package com.mitaza.runpaycampus.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalvomex.business.runpay.vo.LocationSaveDataVo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RunMetrics {

    /**
     * Returns 2 for no usable movement or a too-fast short jump, 3 for suspected drift, 1 for
     * plausible walking or running, and 0 for anything else.
     */
    public static int classifyMovement(LocationSaveDataVo old, LocationSaveDataVo current) {

        LatLng oldLocation = new LatLng(old.getLatitude(), old.getLongitude());

        LatLng location = new LatLng(current.getLatitude(), current.getLongitude());
        double distance = calculateDistance(oldLocation, location);

        // Integer division drops milliseconds, so a 1999 ms gap counts as 1 second.
        long interval = (current.getDate() - old.getDate()) / 1000;

        // Locale.US keeps the decimal separator as a dot so that parseDouble accepts the formatted
        // text on any device locale.
        DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
        double dis = Double.parseDouble(df.format(distance));
        double speed = dis / interval;

        // Checked before speed is used, so the infinite or NaN speed from a zero interval never
        // reaches the branches below. Distances that round to zero land here too.
        if (interval <= 0 || dis <= 0) {
            return 2;
        } else {
            // Branch order matters. For example, 50 in 5 s gives speed 10 and returns 3. 50 in 1 s
            // skips both drift checks and returns 2. 5 in 3 s returns 1, and 15 in 5 s (speed 3)
            // reaches the last running branch and returns 1.
            if (speed >= 7 && interval > 1) {
                //警告GPS漂移,实际速度的不同一定达到一定的差异
                return 3;
            } else if (dis > 100 && interval > 1) {
                //警告GPS漂移,实际距离不能超过一定范围
                return 3;
            } else if (dis > 20 && dis < 100 && interval <= 6) {
                //警告跑接受得跑过远速度
                return 2;
            } else if (dis > 0.1 && dis < 10) {
                return 1;
            } else if (speed > 0.1 && speed < 3 && dis > 0.5) {
                //低速跑称为走
                return 1;
            } else if (speed > 0.1 && speed < 5 && dis > 0.5 && dis < 20) {
                //中速跑称为跑
                return 1;
            } else {
                return 0;
            }
        }
    }

    public static double calculateDistance(LatLng locationA, LatLng locationB) {
        double distance = AMapUtils.calculateLineDistance(locationA, locationB);
        DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
        double dis = Double.parseDouble(df.format(distance));
        return dis;
    }

    /**
     * Formats seconds per kilometre as mm'ss''. For example, 2000 in 600 s gives 300 seconds,
     * which prints as 05'00''. A non-positive pace prints 00'00''.
     */
    public static String formatPace(double meters, long seconds) {
        int sec = paceSeconds(meters, seconds);
        if (sec <= 0) {
            return "00\'00\'\'";
        }
        if (sec < 10) {
            return "00\'0" + sec + "\'\'";
        }
        if (sec < 60) {
            return "00\'" + sec + "\'\'";

        } else {
            int min = sec / 60;
            sec = sec % 60;
            String minStr = min < 10 ? "0" + min + "\'" : min + "\'";
            String secStr = sec < 10 ? "0" + sec + "\'\'" : sec + "\'\'";

            return minStr + secStr;
        }
    }

    /**
     * The result is the absolute value of weight times 1.036 times kilometres, rounded to a whole
     * number. For example, 60 and 5 give 310.8, which prints as "311".
     */
    public static String calculateCalories(double weight, double kilometres) {
                            /* 能量 = 公里消耗卡路里*体重*公里数 */
        double calorie = weight * 1.036 * kilometres;
        calorie=Math.abs(calorie);
        DecimalFormat df = new DecimalFormat("#");
        return df.format(calorie);
    }

    public static int paceSeconds(double meters, long seconds) {
        if (meters <= 0 || seconds < 0) {
            return 0;
        }
                        /* 速度 = 距离/时间 */
        double speed = meters / 1000;
        // Seconds divided by kilometres. The cast truncates the fraction, and a double too large
        // for an int saturates at Integer.MAX_VALUE.
        return (int) (seconds / speed);
    }
}
