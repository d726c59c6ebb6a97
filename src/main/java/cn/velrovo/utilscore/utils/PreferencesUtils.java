/*
 * Reads and writes one private preferences file through UtilsCore's context. Each call looks the
 * file up again, and writes use apply(), so they return before the data reaches disk.
 */
package cn.velrovo.utilscore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velrovo.utilscore.UtilsCore;

/**
 * 一个 SharedPreferences 文件，使用 UtilsCore 的全局 context，须在 UtilsCore.build() 之后调用
 */
public final class PreferencesUtils {
    /**
     * Package-visible so that AppUtils can keep its device id in this file.
     */
    static final String FILE_NAME = "utilscore_preferences";

    private PreferencesUtils() {
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    private static SharedPreferences preferences() {
        // Before build() the context is null, and this call throws a NullPointerException.
        return UtilsCore.get().getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
