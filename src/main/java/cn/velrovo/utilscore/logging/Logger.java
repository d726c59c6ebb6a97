/*
 * Static facade that forwards every call to one shared DefaultLogPrinter, created when the class
 * loads. error always passes a null Throwable to the printer.
 */
package cn.velrovo.utilscore.logging;

/**
 * 内部日志打印
 */
public final class Logger {

    private static final LogPrinter printer = new DefaultLogPrinter();

    public static LogConfig getConfig() {
        return printer.getConfig();
    }

    public static void debug(String message, Object... args) {
        printer.debug(message, args);
    }

    public static void error(String message, Object... args) {
        printer.error(null, message, args);
    }

    public static void info(String message, Object... args) {
        printer.info(message, args);
    }
}
