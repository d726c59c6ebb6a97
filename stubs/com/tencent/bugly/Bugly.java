// Stand-in for Tencent Bugly (com.tencent.bugly, a crash-reporting service with native libs): records its settings.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    private static volatile String appChannel, appId, userId;
    private static volatile boolean debug;

    private Bugly() {
    }

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }

    public static void init(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }
}
