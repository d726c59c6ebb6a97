/*
 * Keeps the debug switch, file-log switch and tag that are read from the AppConfig singleton at
 * construction. The getters return these copies, so an existing instance does not reflect later
 * AppConfig changes.
 */
package cn.velrovo.utilscore.logging;

import cn.velrovo.utilscore.AppConfig;

/**
 * 日志配置
 */
public class LogConfig {
    private boolean debugEnabled;
    private boolean fileLogEnabled;
    private String tag;

    public LogConfig() {
        this.debugEnabled = AppConfig.getInstance().isDebugEnabled();
        this.fileLogEnabled = AppConfig.getInstance().isFileLogEnabled();
        this.tag = AppConfig.getInstance().getLogTag();
    }

    public String getTag() {
        return tag;
    }

    public boolean isFileLogEnabled() {
        return fileLogEnabled;
    }


    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
