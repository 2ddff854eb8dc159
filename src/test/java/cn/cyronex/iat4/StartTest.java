/*
 * Checks MainActivity's first-start consent dialog under Robolectric. The ysapply flag in the "ys"
 * preferences decides whether the dialog shows. Agreeing sets the flag to 1 and loads the bundled
 * index.html with a time query, while declining finishes the activity.
 */
package cn.cyronex.iat4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksConsentAndAgreeingLoadsTheBundledPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page stays unloaded until consent is given.
        assertNull(shadowOf(main.webview).getLastLoadedUrl());

        dialog.findViewById(R.id.apply).performClick();

        assertFalse(dialog.isShowing());
        // Agreeing stores ysapply=1, which later starts read to skip the dialog.
        assertEquals(1, main.getSharedPreferences("ys", Context.MODE_PRIVATE).getInt("ysapply", 0));
        assertTrue(shadowOf(main.webview).getLastLoadedUrl().startsWith("file:///android_asset/index.html?time="));
    }

    @Test
    public void decliningFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterStartsShowNoDialog() {
        // The flag is set before the activity is built, because Robolectric starts each test with
        // empty preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("ys", Context.MODE_PRIVATE)
                .edit().putInt("ysapply", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(main.webview).getLastLoadedUrl().startsWith("file:///android_asset/index.html"));
    }
}
