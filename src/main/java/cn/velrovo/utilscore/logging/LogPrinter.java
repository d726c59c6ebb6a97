/*
 * Contract for a log sink: it exposes its LogConfig and takes a message plus varargs at debug,
 * info and error levels.
 */
package cn.velrovo.utilscore.logging;

/**
 * 日志打印基础能力
 */

public interface LogPrinter {
    LogConfig getConfig();
    void debug(String message, Object... args);
    void error(Throwable error, String message, Object... args);
    void info(String message, Object... args);
}
