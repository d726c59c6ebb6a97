/*
 * Builder-style entry point: callers chain setters on the single instance, then call build().
 * build() copies the application, debug flag and log tag into AppConfig and can install a
 * crash-logging handler. The setters only store values; nothing reaches AppConfig or the handler
 * until build() runs, and getContext() stays null until then.
 */
package cn.velrovo.utilscore;

import android.app.Application;
import android.content.Context;

import cn.velrovo.utilscore.logging.Logger;

/**
 * 工具库初始化入口：UtilsCore.get().setXxx(...).build()
 */
public final class UtilsCore {
    private static final UtilsCore INSTANCE = new UtilsCore();

    private Application application;
    private boolean debug;
    private String appId;
    private String channel;
    private boolean crashReport;
    private String logPrefix;

    private UtilsCore() {
    }

    public static UtilsCore get() {
        return INSTANCE;
    }

    public UtilsCore setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public UtilsCore setApplication(Application application) {
        this.application = application;
        return this;
    }

    public UtilsCore setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public UtilsCore setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UtilsCore setCrashReport(boolean crashReport) {
        this.crashReport = crashReport;
        return this;
    }

    public UtilsCore setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
        return this;
    }

    /**
     * Publishes the settings to AppConfig. With crash report on, uncaught exceptions are logged
     * before the previous handler runs.
     */
    public UtilsCore build() {
        if (application == null) {
            throw new IllegalStateException("application can not be null");
        }
        AppConfig config = AppConfig.get();
        config.setContext(application);
        config.setDebugEnabled(debug);
        // A null or blank prefix leaves the current tag; otherwise the trimmed value is used, so "
        // Shop " becomes "Shop".
        if (logPrefix != null && !logPrefix.trim().isEmpty()) {
            config.setLogTag(logPrefix.trim());
        }
        if (crashReport) {
            // The current handler is captured before it is replaced so the new handler can hand
            // the crash on; if no default handler was set, the crash is only logged.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                // appId is used only here; if it was never set it prints as "null".
                Logger.error("crash in " + thread.getName() + " (" + appId + "): " + android.util.Log.getStackTraceString(error));
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
        return this;
    }

    /**
     * Never null: an unset channel reads as "".
     */
    public String getChannel() {
        return channel == null ? "" : channel;
    }

    public Context getContext() {
        return AppConfig.get().getContext();
    }
}
