package cn.velrovo.utilscore.logging;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * 默认日志打印：输出到 Logcat。debug/info 只在调试开启时打印，error 总是打印
 */
public class DefaultLogPrinter implements LogPrinter {

    /**
     * A fresh LogConfig per call, so settings made by UtilsCore.build() after this printer was
     * created still apply.
     */
    @Override
    public LogConfig getConfig() {
        return new LogConfig();
    }

    @Override
    public void debug(String message, Object... args) {
        LogConfig config = getConfig();
        if (config.isDebugEnabled()) {
            Log.d(tag(config), format(message, args));
        }
    }

    @Override
    public void error(Throwable error, String message, Object... args) {
        Log.e(tag(getConfig()), format(message, args), error);
    }

    @Override
    public void info(String message, Object... args) {
        LogConfig config = getConfig();
        if (config.isDebugEnabled()) {
            Log.i(tag(config), format(message, args));
        }
    }

    private static String tag(LogConfig config) {
        String tag = config.getTag();
        return tag == null || tag.isEmpty() ? "UtilsCore" : tag;
    }

    /**
     * Without args the message is printed as is, so a literal '%' needs no escaping.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            message = "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message + " " + Arrays.toString(args);
        }
    }
}
