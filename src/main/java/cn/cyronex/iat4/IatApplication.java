/*
 * Stores the Application object in a static field during onCreate, so other code reaches it
 * through getInstance, and holds the push registration id and the push channel type.
 */
package cn.cyronex.iat4;

import android.app.Application;

public class IatApplication extends Application {
    /** Push channel types; the app registers with MiPush. */
    public static final int PUSH_TYPE_MI = 1;
    private static IatApplication instance;
    private String id;
    /**
     * type stays 0 until init runs, so 0 means no push channel has been chosen yet.
     */
    private int type;

    public static IatApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Runs once the user agreed to the privacy policy: from then on the push channel is used. */
    public void init() {
        type = PUSH_TYPE_MI;
    }

    /** The screen's height in pixels. */
    public int getScreenHight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The push registration id. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The push channel type. */
    public int getType() {
        return type;
    }
}
