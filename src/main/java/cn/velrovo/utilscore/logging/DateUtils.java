/*
 * Formats epoch milliseconds with a pattern the caller supplies.
 */
package cn.velrovo.utilscore.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * 按 pattern 格式化毫秒时间戳（本机时区）
     */
    public static String format(long millis, String pattern) {
        // A new formatter is made per call, so concurrent callers never share a SimpleDateFormat
        // instance.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
