/*
 * Checks the remaining bridge handlers and activity behaviour of MainActivity: which page it loads
 * and when it gives up, the device facts it reports, stored values, the back key, push messages,
 * the pages and screen modes it opens, and receivers that notify the page. Each test builds a
 * fresh consenting activity and drives it through PageBridge or lifecycle calls. Results are read
 * from handler answers, the last loaded URL, started intents, toasts or the last message sent to
 * the page. start() does not report the page finished, so tests call finished() wherever the page
 * must count as loaded; idle() moves the looper clock in whole seconds.
 */
package cn.cyronex.iat4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PageHandlersTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The data the page expects in getPushMessage, whichever of the three intent forms carried the
     * push.
     */
    private static final String PUSH = "{\"actionParam\":\"7\",\"actionType\":\"lesson\"}";

    /** Starts the app as a returning user (consent given). */
    private ActivityController<MainActivity> start(Intent intent) {
        app.getSharedPreferences("ys", 0).edit().putInt("ysapply", 1).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
    }

    private MainActivity main() {
        return start(null).get();
    }

    private static void finished(MainActivity m, String url) {
        shadowOf(m.webview).getWebViewClient().onPageFinished(m.webview, url);
        idle(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String loaded(MainActivity m) {
        return shadowOf(m.webview).getLastLoadedUrl();
    }

    /** The handler and data of the last native call to the page. */
    private static String toPage(MainActivity m) throws Exception {
        JSONObject msg = PageBridge.lastMessage(m.webview);
        // Formats the message as handler:data, such as nativeBack:back; an empty string when
        // nothing was sent.
        return msg == null ? "" : msg.getString("handlerName") + ":" + msg.optString("data");
    }

    @Test
    public void pageLoading() throws Exception {
        File dist = new File(app.getFilesDir(), "dist/index.html");
        dist.getParentFile().mkdirs();
        // With dist/index.html present under the files directory, the activity loads that file
        // with a ?time= query appended.
        dist.createNewFile();
        MainActivity m = main();
        String local = "file:///" + app.getFilesDir() + "/dist/index.html?time=";
        assertTrue(loaded(m).startsWith(local));
        // bg covers the page until onPageFinished hides it, together with pro_load.
        assertEquals(View.VISIBLE, m.bg.getVisibility());
        finished(m, loaded(m));
        assertEquals(View.GONE, m.bg.getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.pro_load).getVisibility());

        String remote = "http://127.0.0.1:9/mobile/";
        // inAppVersion keeps the URL, so the next activity built loads exactly that address.
        PageBridge.call(m, "inAppVersion", "{\"version\":\"v5\",\"url\":\"" + remote + "\"}");
        MainActivity slow = main();
        assertEquals(remote, loaded(slow));
        // No toast after 9 simulated seconds but one by 10, so the load limit lies between them.
        idle(9);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(1);
        assertEquals("启动超时，请检查网络连接或重启", ShadowToast.getTextOfLatestToast());

        MainActivity quick = main();
        // Finishing the load before the limit stops the toast: none appears even after 11 seconds.
        finished(quick, remote);
        ShadowToast.reset();
        idle(11);
        assertNull(ShadowToast.getTextOfLatestToast());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error brings a load-failure toast and a
        // return to the local page, which later activities also load.
        shadowOf(quick.webview).getWebViewClient().onReceivedError(quick.webview, -2, "", remote);
        assertEquals("加载失败，请检查网络连接或重启", ShadowToast.getTextOfLatestToast());
        assertTrue(loaded(quick).startsWith(local));
        assertTrue(loaded(main()).startsWith(local));

        // A renderer that died is replaced, and the app lives on (true), on the first view and on its successor.
        for (int i = 0; i < 2; i++) {
            com.github.lzyzsd.jsbridge.BridgeWebView gone = quick.webview;
            // The second round repeats the call on the replacement view, so the new view must
            // carry the same handling.
            assertTrue(shadowOf(gone).getWebViewClient().onRenderProcessGone(gone, null));
            assertNotSame(gone, quick.webview);
        }
    }

    @Test
    public void deviceFacts() throws Exception {
        MainActivity m = main();
        // Status bar height, from the platform's own dimension resource.
        int bar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        // Data equal to screen plus bar height gives the full bar plus 5; null or "0" give half
        // the bar plus 5 with integer halving, so a 25-pixel bar gives "30" or "17".
        assertEquals((bar + 5) + "", PageBridge.call(m, "getHeaderHeight", (screen + bar) + ""));
        assertEquals((bar / 2 + 5) + "", PageBridge.call(m, "getHeaderHeight", null));
        assertEquals((bar / 2 + 5) + "", PageBridge.call(m, "getHeaderHeight", "0"));

        // Without wifi info the answer matches NetWorkUtils; org.json drops a null value, so in
        // that case the expected text is {}.
        assertEquals(new JSONObject().put("ip", cn.cyronex.iat4.utils.NetWorkUtils.getLocalIpAddress()).toString(),
                PageBridge.call(m, "getLocalInfo", ""));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Once wifi reports an address, that address is the answer.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("{\"ip\":\"127.0.0.1\"}", PageBridge.call(m, "getLocalInfo", ""));

        String id = MiPushClient.getRegId(app);
        assertTrue(id.length() > 0);
        // The push registration id is reported together with type "1".
        assertEquals("{\"id\":\"" + id + "\",\"type\":\"1\"}", PageBridge.call(m, "getDeviceInfo", ""));

        String phone = PageBridge.call(m, "getFuncs", "");
        // The phone list has openDocument right after downLoadBase64; the pad test expects it left
        // out.
        assertTrue(phone.startsWith("downLoadBase64,openDocument,downLoad,") && phone.endsWith(",toWeb"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padFuncsLeaveOutOpenDocument() throws Exception {
        String pad = PageBridge.call(main(), "getFuncs", "");
        assertTrue(pad.startsWith("downLoadBase64,downLoad,") && pad.endsWith(",toWeb"));
    }

    @Test
    public void storedValues() throws Exception {
        MainActivity m = main();
        PageBridge.call(m, "saveUserName", "{\"name\":\"stu\"}");
        // saveUserName stores the raw data string under info in the ys preferences.
        assertEquals("{\"name\":\"stu\"}", app.getSharedPreferences("ys", 0).getString("info", null));
        PageBridge.call(m, "setLocalStorage", "{\"k\":1}");
        // A new activity still returns what setLocalStorage saved.
        m = main();
        assertEquals("{\"k\":1}", PageBridge.call(m, "getLocalStorage", ""));

        File tmp = new File(app.getFilesDir(), "tmp");
        assertTrue(new File(tmp, "a.wav").createNewFile());
        PageBridge.call(m, "clearCache", "");
        // clearCache empties tmp but keeps the directory, and resets info to an empty string.
        assertTrue(tmp.isDirectory());
        assertEquals(0, tmp.list().length);
        assertEquals("", app.getSharedPreferences("ys", 0).getString("info", null));
    }

    @Test
    public void backKeyAndFinishApp() throws Exception {
        MainActivity m = main();
        finished(m, loaded(m));
        // On the local page the back key is consumed, and the page is asked through nativeBack
        // instead of navigating.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("nativeBack:back", toPage(m));

        m = main();
        finished(m, "http://127.0.0.1:9/a");
        // On another page with history, back calls goBack once and does not ask the page.
        shadowOf(m.webview).setCanGoBack(true);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(m.webview).getGoBackInvocations());
        assertNotEquals("nativeBack:back", toPage(m));

        // Once inAppVersion names this URL, back asks the page first, and goBack waits for the
        // answer.
        PageBridge.call(m, "inAppVersion", "{\"version\":\"v5\",\"url\":\"http://127.0.0.1:9/a\"}");
        m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        JSONObject ask = PageBridge.lastMessage(m.webview);
        assertEquals("nativeBack:back", toPage(m));
        assertEquals(1, shadowOf(m.webview).getGoBackInvocations());
        // The page's reply carries the request's callbackId as responseId; the answer back brings
        // the second goBack.
        PageBridge.send(m.webview, new JSONObject().put("responseId", ask.getString("callbackId"))
                .put("responseData", "back").toString());
        assertEquals(2, shadowOf(m.webview).getGoBackInvocations());

        PageBridge.call(m, "finishApp", "");
        assertEquals(m.getString(R.string.back_fin), ShadowToast.getTextOfLatestToast());
        // Cleared, so the next check sees a new toast rather than the first one.
        ShadowToast.reset();
        Thread.sleep(1600); // finishApp reads the wall clock
        // After 1600 ms the earlier press no longer counts, so this call is a first press again
        // and only warns.
        PageBridge.call(m, "finishApp", "");
        assertEquals(m.getString(R.string.back_fin), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // A second call right away finishes the activity.
        PageBridge.call(m, "finishApp", "");
        assertTrue(m.isFinishing());
    }

    @Test
    public void pushMessagesReachThePageInTheSameForm() throws Exception {
        // Three intent forms carry the same push: a JSON extras string, id with type, and
        // actionParam with actionType.
        Intent[] starts = {new Intent().putExtra("extras", PUSH),
                new Intent().putExtra("id", "7").putExtra("type", "lesson"),
                new Intent().putExtra("actionParam", "7").putExtra("actionType", "lesson")};
        for (Intent intent : starts) {
            ActivityController<MainActivity> c = start(intent.setClass(app, MainActivity.class));
            MainActivity m = c.get();
            finished(m, loaded(m));
            // Once loading has finished, the push reaches the page in the PUSH form.
            assertEquals("getPushMessage:" + PUSH, toPage(m));
            finished(m, loaded(m));
            // A second finished load does not send it again.
            assertNotEquals("getPushMessage:" + PUSH, toPage(m));

            // A push delivered to the running activity reaches the page at once, with no further
            // load.
            c.newIntent(new Intent().putExtra("actionParam", "7").putExtra("actionType", "lesson"));
            assertEquals("getPushMessage:" + PUSH, toPage(m));
        }
    }

    @Test
    public void otherPagesAndModes() throws Exception {
        MainActivity m = main();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        // The list holds top itself, so changing its topActivity later changes what the app sees
        // as the top task.
        shadowOf(am).setTasks(Collections.singletonList(top));
        PageBridge.call(m, "toWeb", "http://127.0.0.1:9/w");
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(WvActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/w", web.getStringExtra("url"));
        top.topActivity = new ComponentName(app, WvActivity.class);
        PageBridge.call(m, "toWeb", "http://127.0.0.1:9/w");
        // With WvActivity already on top, toWeb starts nothing.
        assertNull(shadowOf(m).getNextStartedActivity());

        PageBridge.call(m, "openAppUrl", "{\"url\":\"http://127.0.0.1:9/app\"}");
        Intent view = shadowOf(m).getNextStartedActivity();
        // openAppUrl hands the URL to the system as ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/app", view.getDataString());

        PageBridge.call(m, "full", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        PageBridge.call(m, "exitFull", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m.getRequestedOrientation());
        // exitFull returns to portrait and puts the webview back inside wv_layout.
        assertSame(m.findViewById(R.id.wv_layout), m.webview.getParent());

        PageBridge.call(m, "showBack", "");
        View back = m.findViewById(R.id.back_img);
        assertEquals(View.VISIBLE, back.getVisibility());
        // showBack shows back_img with an animation attached.
        assertNotNull(back.getAnimation());

        assertEquals("OK", PageBridge.call(m, "setUserInfo", "{}"));
        PageBridge.call(m, "getUserAgreement", "0");
        Intent ys = shadowOf(m).getNextStartedActivity();
        assertEquals(UserYSActivity.class.getName(), ys.getComponent().getClassName());
        // getUserAgreement passes its data as the int type extra, so "0" becomes 0; -1 is only the
        // default for a missing extra.
        assertEquals(0, ys.getIntExtra("type", -1));
    }

    @Test
    public void statusReceiversTellThePage() throws Exception {
        MainActivity m = main();
        // No active network reaches the page as none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sent broadcasts reach their receivers only when the looper runs.
        idle(0);
        assertEquals("netChange:none", toPage(m));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals("screenStatus:off", toPage(m));
    }
}
