/*
 * Supplies a stable device id: ANDROID_ID when it is usable, otherwise a random id generated once
 * and stored in the same preferences file that PreferencesUtils uses.
 */
package cn.velrovo.utilscore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class AppUtils {
    private static final String KEY_DEVICE_ID = "utilscore_device_id";

    private AppUtils() {
    }

    /**
     * ANDROID_ID; where it is missing (or the known shared value), a random UUID kept in the
     * library's preferences file.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        // Uses the context passed in, not UtilsCore's, so this works before build().
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
        // Locking on the class stops two threads in this process from each creating a different
        // id. apply() writes asynchronously, but the in-memory value is visible at once.
        synchronized (AppUtils.class) {
            id = preferences.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }
}
