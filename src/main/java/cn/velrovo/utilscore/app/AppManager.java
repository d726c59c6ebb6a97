/*
 * Keeps live activities in insertion order so exit() can finish them all. Add and remove lock on
 * the instance, and a null or already-listed activity is not added again.
 */
package cn.velrovo.utilscore.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出应用：结束所有记录的 Activity
     */
    public void exit() {
        List<Activity> copy;
        synchronized (this) {
            // The list is copied and cleared under the lock, then finished outside it, so
            // removeActivity calls made while finishing cannot disturb the loop.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
