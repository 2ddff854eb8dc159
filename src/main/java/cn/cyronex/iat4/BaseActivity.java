/*
 * Every screen that extends this class is added to AppManager's list when it is created and
 * removed when it is destroyed, so AppManager sees only screens that are still alive.
 */
package cn.cyronex.iat4;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.cyronex.iat4.utils.AppManager;

/** Registers each screen with AppManager while it is open. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }
}
