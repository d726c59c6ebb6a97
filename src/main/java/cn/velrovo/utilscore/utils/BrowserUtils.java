/*
 * Opens a URL in whatever app handles ACTION_VIEW, and ignores a null context or an empty url.
 */
package cn.velrovo.utilscore.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.velrovo.utilscore.logging.Logger;

public final class BrowserUtils {
    private BrowserUtils() {
    }

    /**
     * 用系统浏览器打开 url；没有能处理的应用时只记日志
     */
    public static void open(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task; otherwise the
            // framework throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no app can open " + url);
        }
    }
}
