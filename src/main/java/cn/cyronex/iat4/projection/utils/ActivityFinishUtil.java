/*
 * A static list of activities kept apart from AppManager. finishOtherAllActivity finishes and
 * unregisters every entry except the caller.
 */
package cn.cyronex.iat4.projection.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityFinishUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every registered activity except the given one. */
    public static void finishOtherAllActivity(Activity activity) {
        // Iterates over a copy, so removing entries inside the loop does not break the iteration.
        for (Activity a : new ArrayList<>(activities)) {
            if (a != activity) {
                activities.remove(a);
                a.finish();
            }
        }
    }
}
