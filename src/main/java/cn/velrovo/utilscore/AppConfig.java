/*
 * Process-wide holder for the application context, debug flag and log tag that UtilsCore.build()
 * fills in and other code reads back. Both static accessors return the one instance created at
 * class load. The setters are package-private, so only code in this package can change the values.
 */
package cn.velrovo.utilscore;

import android.content.Context;

/**
 * 全局配置：应用 context、调试开关、日志 tag，由 UtilsCore.build() 写入
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;
    private boolean debugEnabled;
    /**
     * Default tag, kept when build() gets no non-blank prefix.
     */
    private String logTag = "UtilsCore";

    private AppConfig() {
    }

    public static AppConfig get() {
        return INSTANCE;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * null until UtilsCore.build() has run.
     */
    public Context getContext() {
        return context;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 文件日志没有开关可设，始终关闭
     */
    public boolean isFileLogEnabled() {
        return false;
    }

    public String getLogTag() {
        return logTag;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    void setLogTag(String logTag) {
        this.logTag = logTag;
    }
}
