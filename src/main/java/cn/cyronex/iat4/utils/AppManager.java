/*
 * A single process-wide list in creation order. The last entry is the newest screen still open,
 * because destroyed screens remove themselves.
 */
package cn.cyronex.iat4.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (BaseActivity adds and removes them), so that dialogs can be
 * shown on the top one and a screen such as VideoActivity can be closed from elsewhere.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    /**
     * The list is not synchronized; it relies on BaseActivity's lifecycle calls, which arrive on
     * the main thread.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The activity created last that is still open. */
    public Activity currentActivity() {
        // An empty list gives null, so callers must check the result.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every open activity of the given class. */
    public void finishActivity(Class<?> cls) {
        // Works on a copy because each finished activity later removes itself in onDestroy. The
        // exact class match means subclasses are not finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
