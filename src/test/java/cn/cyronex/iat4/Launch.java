/*
 * Drives the app once under Robolectric for a manual look. It builds either ProjectionActivity
 * from system properties or MainActivity from the launcher intent, can accept the dialog and call
 * a page handler, then prints every visible text and draws the window plus any showing dialogs
 * into a PNG. Defaults fill in any properties that are absent.
 */
package cn.cyronex.iat4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import cn.cyronex.iat4.projection.ProjectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric (not part of the default test run):
 * mvn -q test -Dtest=Launch [-Dscreen=projection -Daccount=.. -Dnickname=.. -Dlan_prefix=127.0]
 * [-Dagree=true] [-Dcall=handlerName -Ddata=..]. Prints the texts on screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity;
        if ("projection".equals(System.getProperty("screen"))) {
            // lan_prefix is stored in the "settings" preferences before the activity is built, so
            // it is in place when the activity starts; 192.168 is the default.
            app.getSharedPreferences("settings", 0).edit()
                    .putString("lan_prefix", System.getProperty("lan_prefix", "192.168")).commit();
            Intent intent = new Intent(app, ProjectionActivity.class)
                    .putExtra("account", System.getProperty("account", "13800000000"))
                    .putExtra("nickname", System.getProperty("nickname", "student"));
            activity = Robolectric.buildActivity(ProjectionActivity.class, intent).setup().visible().get();
        } else {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
            MainActivity main = (MainActivity) activity;
            // The host reports the app's task, as a device does (toWeb reads its top activity).
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            // Clicks R.id.apply on the latest dialog; without this the dialog stays open and is
            // drawn in the screenshot.
            if (Boolean.getBoolean("agree")) {
                ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
            }
            String url = shadowOf(main.webview).getLastLoadedUrl();
            System.out.println("page: " + url);
            if (url != null) {
                // The shadow WebView only records the URL, so the page-finished callback is run by
                // hand for any code that waits on it.
                shadowOf(main.webview).getWebViewClient().onPageFinished(main.webview, url);
            }
            if (System.getProperty("call") != null) {
                System.out.println(System.getProperty("call") + " -> "
                        + PageBridge.call(main, System.getProperty("call"), System.getProperty("data", "")));
                // peek leaves the intent queued, so printing it does not consume it.
                Intent started = shadowOf(main).peekNextStartedActivity();
                if (started != null) {
                    System.out.println("started: " + started + " " + started.getExtras());
                }
            }
        }
        // Runs pending main-thread work before drawing, so the screenshot shows the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode lets draw fill
        // it with real pixels.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        printTexts(decor);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                View dv = d.getWindow().getDecorView();
                printTexts(dv);
                // Each showing dialog is centered over the window and drawn on a translucent black
                // layer, the way a dialog dims what lies behind it; save and restore undo the
                // translation for the next dialog.
                canvas.save();
                canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
                canvas.drawColor(0x66000000);
                dv.draw(canvas);
                canvas.restore();
            }
        }
        // A relative path, so the file lands in target/ under the working directory, and that
        // folder must already exist.
        File out = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // A hidden or gone view skips its whole subtree, so no text inside it is printed; empty
        // texts are skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
