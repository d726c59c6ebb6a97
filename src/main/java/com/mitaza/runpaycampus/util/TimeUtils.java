/*
 * Builds cached picker data for dates and formats durations as HH:mm:ss. The three static lists
 * are parallel, indexed by year, then month, then day, and are filled together by initData. Each
 * getter fills them lazily on first use.
 */
package com.mitaza.runpaycampus.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeUtils {

    /**
     * Holds 81 years, from 80 years ago through the current year. Each year has 12 months, and
     * every month gets 31 days whatever its real length.
     */
    static List<String> years = new ArrayList<>();
    static List<List<String>> months = new ArrayList<>();
    static List<List<List<String>>> days = new ArrayList<>();


    /**
     * This method appends rather than replaces, so calling it again after the lists are filled
     * duplicates every entry.
     */
    public static void initData() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = thisYear - 80; i < thisYear + 1; i++) {
            years.add(i + "年");
            List<String> month = new ArrayList<>();
            List<List<String>> day = new ArrayList<>();
            for (int m = 1; m <= 12; m++) {
                month.add(m + "月");
                List<String> singleDay = new ArrayList<>();

                for (int d = 1; d <= 31; d++) {
                    singleDay.add(d + "日");
                }

                day.add(singleDay);
            }
            months.add(month);
            days.add(day);
        }
    }

    public static List<String> getYears() {

        if (years == null || years.size() == 0) {
            initData();
        }

        return years;
    }

    public static List<List<String>> getMonths() {

        if (months == null || months.size() == 0) {
            initData();
        }

        return months;
    }

    public static List<List<List<String>>> getDays() {

        if (days == null || days.size() == 0) {
            initData();
        }

        return days;
    }

    /**
     * @param duration 单位s
     * @return HH:mm:ss
     */
    public static String formatDuration(Long duration) {
        // For example, 3725 gives h=1, m=(3725-3600)/60=2 and s=5, which prints as "01:02:05".
        // Hours above 99 print with more digits, and a null duration fails on unboxing.
        int h = 0;
        int m = 0;
        if (duration >= 3600) {
            h = (int) (duration / 3600);

        }
        if (duration >= 60) {
            m = (int) ((duration - h * 60 * 60) / 60);
        }
        int s = (int) (duration - h * 60 * 60 - m * 60);
        return addZero(h) + ":" + addZero(m) + ":" + addZero(s);
    }

    private static String addZero(int m) {
        // Pads values from 0 to 9 with a leading zero.
        return m > 9 ? m + "" : ("0" + m);
    }

}
