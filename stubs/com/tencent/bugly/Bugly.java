// Stand-in for Tencent Bugly (com.tencent.bugly, a crash-reporting service with native libs): reports nothing.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    private Bugly() {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    public static void init(Context context, String id, boolean isDebug) {
    }

    public static void setUserId(Context context, String id) {
    }
}
