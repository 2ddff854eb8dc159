/*
 * Drives ProjectionActivity, HelpActivity and MainActivity's page bridge under Robolectric, with a
 * ClassroomPc on loopback (control port 5001, RTSP port 5000) answering the app's network calls.
 * Tests enter codes through the keypad helpers and then poll with waitFor. They poll because
 * replies arrive on socket threads and reach the views only when the main looper is idled. consent
 * and stopped are used in pairs: consent builds the DisplayService the app asked to start and
 * keeps it in the service field, and stopped waits for the app to stop it and then destroys it.
 * tearDown cleans up whatever a failed test left behind.
 */
package cn.cyronex.iat4;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import classroompc.ClassroomPc;
import cn.cyronex.iat4.projection.*;
import cn.cyronex.iat4.projection.proto.ProjectionProto;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Screen casting: ProjectionActivity and the page's startScreen/endScreen against the PC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Constructing the PC opens nothing; only start() binds the ports, so tests that never start
     * it find nothing listening on 5001.
     */
    private final ClassroomPc pc = new ClassroomPc("127.0.0.1", 5001, 5000);
    private ServiceController<DisplayService> service;

    @After
    public void tearDown() {
        // This is non-null here only when a test ended between consent and stopped, for example on
        // a failed assertion.
        if (service != null)
            service.destroy();
        // This also runs for tests that never started the PC; with nothing open, it only marks the
        // PC closed.
        pc.close();
    }

    @Test
    public void keypadEntersDeletesAndSwitches() {
        ProjectionActivity a = open(true);
        // Deleting on an empty entry must leave it empty and must not fail.
        click(a, R.id.del6);
        type(a, "12");
        assertEquals("12", slots(a));
        click(a, R.id.del6);
        click(a, R.id.tool_switch);
        assertEquals(VISIBLE, vis(a, R.id.layout9));
        type(a, "AF0");
        click(a, R.id.del9);
        // The 1 kept from the six-key pad survives the switch: 1 plus AF0, less one del9, leaves
        // 1AF.
        assertEquals("1AF", slots(a));
        click(a, R.id.tool_switch);
        // Switching back to the six-key pad clears the entry.
        assertEquals("", slots(a));
        assertEquals(VISIBLE, vis(a, R.id.layout6));
        assertEquals(GONE, vis(a, R.id.num9Layout));
    }

    @Test
    public void codesLogInOnlyWithThePcsOwnKey() throws Exception {
        pc.start();
        ProjectionActivity a = open(true);
        type(a, pc.codes()[0]);
        shown(a, R.id.conedLayout);
        assertEquals(a.getString(R.string.conn_success), ShadowToast.getTextOfLatestToast());
        click(a, R.id.cancel2);
        click(a, R.id.tool_switch);
        // Here the first digit 2 makes the mask 0x22222222, and 5D222223 XOR that mask is
        // 7F000001; the PC accepts only its own codes, which are built with the digit 1.
        type(a, "25D222223"); // names 127.0.0.1 too, but is not one of the PC's codes
        // The address decodes correctly, so the failure shown next comes from the refused key and
        // not from the address.
        assertEquals("127.0.0.1", getField(a, "pcIp"));
        shown(a, R.id.con_failed);
        click(a, R.id.cancel);
        assertEquals(VISIBLE, vis(a, R.id.wifiLayout));
        pc.close();
        // With the PC closed, nothing listens on 5001, so even its correct nine-digit code
        // 16E111110 ends in con_failed.
        type(a, pc.codes()[1]);
        shown(a, R.id.con_failed);
    }

    @Test
    public void loginFramesSurviveASplitReplyAndCancelClosesTheSocket() throws Exception {
        // The test holds the control port itself so it can read the raw Login frame and answer it
        // in two pieces.
        try (ServerSocket server = new ServerSocket(5001, 1, InetAddress.getByName("127.0.0.1"))) {
            ProjectionActivity a = open(true);
            type(a, "104368");
            Socket s = server.accept();
            // This bounds the reads below, so an app that never sends fails the test instead of
            // hanging it.
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The length field also counts the command and the request id, which is why 8 bytes
            // are taken off to get the protobuf body size.
            byte[] body = new byte[in.readInt() - 8];
            assertEquals(801001, in.readInt());
            int id = in.readInt();
            in.readFully(body);
            ProjectionProto.Login login = ProjectionProto.Login.parseFrom(body);
            // Phone and nickname come from the account and nickname extras set in open(); the key
            // is the typed code.
            assertEquals("13800000000 student 104368", login.getPhone() + " " + login.getNickname() + " " + login.getKey());
            // A length of 8 means an empty body, which parses as a LoginRes with code 0; the reply
            // echoes the request id the app sent.
            byte[] reply = ByteBuffer.allocate(12).putInt(8).putInt(801001).putInt(id).array(); // LoginRes code 0
            OutputStream out = s.getOutputStream();
            // The first 5 bytes end one byte into the command field, so the app must keep reading
            // until the whole 12-byte frame has arrived before it shows conedLayout.
            out.write(reply, 0, 5);
            out.flush();
            Thread.sleep(300);
            out.write(reply, 5, 7);
            out.flush();
            shown(a, R.id.conedLayout);
            click(a, R.id.cancel2);
            // End of stream shows that the app closed its control socket on cancel2.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void pushStartsTheServiceAndStopsThreeWays() throws Exception {
        pc.start();
        ProjectionActivity a = open(true);
        type(a, pc.codes()[0]);
        shown(a, R.id.conedLayout);
        // With overlays denied, rtsp_start first sends the user to the overlay settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        click(a, R.id.rtsp_start);
        // This confirms the dialog that rtsp_start brings up before that screen is started.
        ok();
        Intent overlay = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back with the permission now granted goes on to the capture consent, which
        // consent() answers.
        shadowOf(a).receiveResult(overlay, RESULT_OK, null);
        consent(a, 12345);
        // The first way to stop is the PC's stop command.
        pc.pushStop(); // 801007
        stopped(a, 12345);
        click(a, R.id.rtsp_start);
        consent(a, 12345);
        // The second way is pressing rtsp_start again while casting.
        click(a, R.id.rtsp_start);
        stopped(a, 12345);
        click(a, R.id.rtsp_start);
        consent(a, 12345);
        // Activity b never started the cast, so the connected view and close_push2 label it shows
        // must come from state held outside activity a.
        ProjectionActivity b = open(true); // reopened while casting
        assertEquals(VISIBLE, vis(b, R.id.conedLayout));
        assertEquals(b.getString(R.string.close_push2), text(b, R.id.rtsp_tv));
        // The third way is cancelling the connection, which also ends the running cast.
        click(b, R.id.cancel2);
        stopped(b, 12345);
        assertEquals(VISIBLE, vis(b, R.id.wifiLayout));
        type(b, pc.codes()[0]);
        shown(b, R.id.conedLayout);
        click(b, R.id.rtsp_start);
        consent(b, 12345);
        pc.close(); // the PC ends the session: DisplayService reports it
        stopped(b, 12345);
    }

    @Test
    public void pageCastsWithStartScreenAndEndScreen() throws Exception {
        pc.start();
        // This marks the first-start consent as given, so MainActivity shows no dialog (see
        // StartTest).
        app.getSharedPreferences("ys", 0).edit().putInt("ysapply", 1).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed and audio granted, startScreen goes straight to the capture
        // consent.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand with
        // the URL MainActivity asked for.
        shadowOf(main.webview).getWebViewClient().onPageFinished(main.webview, shadowOf(main.webview).getLastLoadedUrl());
        assertEquals("0", PageBridge.call(main, "startScreen", ""));
        assertEquals(main.getString(R.string.stop_rtsp), ShadowToast.getTextOfLatestToast());
        assertEquals("1", PageBridge.call(main, "startScreen", "pc&&&127.0.0.1"));
        consent(main, 1234);
        PageBridge.call(main, "endScreen", "");
        stopped(main, 1234);
        assertEquals("1", PageBridge.call(main, "startScreen", "127.0.0.1"));
        consent(main, 1234);
        pc.close(); // the session fails or ends: DisplayService reports it
        // The app tells the page with an onStopScreen message; the test waits for it before
        // checking that the service stopped.
        waitFor(() -> "onStopScreen".equals(PageBridge.lastMessage(main.webview).optString("handlerName")));
        stopped(main, 1234);
    }

    @Test
    public void wifiNameMobileDataWifiSettingsAndHelp() throws Exception {
        shadowOf(app.getSystemService(WifiManager.class))
                .setConnectionInfo(new WifiInfo.Builder().setSsid("classroom".getBytes()).build());
        // Without location granted, opening first asks through a dialog, which ok() confirms
        // before the permission request is made.
        ProjectionActivity a = open(false);
        ok();
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Request code 1 with a denial gives the no_location toast.
        a.onRequestPermissionsResult(1, perms, new int[]{-1});
        assertEquals(a.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(perms);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27); // reads the active network first
        // The finally block restores the version even if the call throws.
        try {
            a.onRequestPermissionsResult(1, perms, new int[]{0});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The SSID is still shown even though no active network is reported.
        assertEquals("classroom", text(a, R.id.wifiName));
        click(a, R.id.wifi_set);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile-data connectivity broadcast swaps wifiLayout for mobLayout once the looper runs
        // the receiver.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VISIBLE, vis(a, R.id.mobLayout));
        assertEquals(GONE, vis(a, R.id.wifiLayout));
        click(a, R.id.help);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The captured Intent is reused to build HelpActivity, whose back button finishes it.
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        click(h, R.id.back);
        assertTrue(h.isFinishing());
    }

    @Test
    public void getIpPathsAndAddressFormats() throws Exception {
        // The highest byte comes first: C0 is 192, A8 is 168, 01 is 1 and 0A is 10.
        assertEquals("192.168.1.10", ProjectionActivity.longToIP(0xC0A8010AL));
        ProjectionActivity a = open(true);
        // 19121 equals 74 × 256 + 177, so its two low bytes give 74.177.
        assertEquals("0.0.74.177", invoke(a, "int2Ip", 19121));
        List<String> nums = getField(a, "nums");
        // "123456".split("") yields one-character strings, which fill nums the way the keypad
        // would without touching the views.
        nums.addAll(Arrays.asList("123456".split("")));
        invoke(a, "getIp");
        // For six digits, 23456 is 0x5BA0, and XOR 0x1111 gives 0x4AB1, which is 19121 or 74.177;
        // that follows the prefix 127.0 from open(), and the whole entry becomes the key.
        assertEquals("127.0.74.177 123456", getField(a, "pcIp") + " " + getField(a, "key"));
        app.getSharedPreferences("settings", 0).edit().clear().commit();
        invoke(a, "getIp");
        // With lan_prefix cleared, the prefix falls back to 192.168.
        assertEquals("192.168.74.177", getField(a, "pcIp"));
        nums.clear();
        nums.addAll(Arrays.asList("1D1B9101B".split("")));
        invoke(a, "getIp");
        assertEquals("192.168.1.10 1D1B9101B", getField(a, "pcIp") + " " + getField(a, "key"));
    }

    @Test
    public void activityResultsBranchOnTheRequestCode() throws Exception {
        ProjectionActivity a = open(true);
        ShadowSettings.setCanDrawOverlays(false);
        // Code 181 with overlays still denied answers with the no_xuanfu toast.
        invoke(a, "onActivityResult", 181, RESULT_OK, null);
        assertEquals(a.getString(R.string.no_xuanfu), ShadowToast.getTextOfLatestToast());
        // Code 179 starts the service on a non-null data Intent even with RESULT_CANCELED; only
        // null data counts as a refusal, as shown below.
        invoke(a, "onActivityResult", 179, RESULT_CANCELED, new Intent());
        assertNotNull(shadowOf(app).getNextStartedService());
        // Code 180, by contrast, starts the service only on RESULT_OK.
        invoke(a, "onActivityResult", 180, RESULT_CANCELED, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        invoke(a, "onActivityResult", 180, RESULT_OK, new Intent());
        assertNotNull(shadowOf(app).getNextStartedService());
        // This clears earlier toasts, so the check below sees only the toast from this call.
        ShadowToast.reset();
        invoke(a, "onActivityResult", 179, RESULT_CANCELED, null); // consent refused
        assertEquals(a.getString(R.string.no_push), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private ProjectionActivity open(boolean location) {
        // Six-digit codes take their first two octets from this setting, so 127.0 points them at
        // loopback.
        app.getSharedPreferences("settings", 0).edit().putString("lan_prefix", "127.0").commit();
        if (location)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These extras become the Login's phone and nickname.
        Intent i = new Intent(app, ProjectionActivity.class).putExtra("account", "13800000000").putExtra("nickname", "student");
        return Robolectric.buildActivity(ProjectionActivity.class, i).setup().get();
    }

    /** Grants the capture consent and runs DisplayService as the system would. */
    private void consent(Activity a, int notification) throws Exception {
        // The latest started activity is the capture consent request; answering it with RESULT_OK
        // and an empty Intent grants it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), RESULT_OK, new Intent());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notification));
        // Robolectric records started services without running them, so the test builds
        // DisplayService from the recorded Intent.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals("rtsp://127.0.0.1:5000/123", i.getStringExtra("endpoint"));
        service = Robolectric.buildService(DisplayService.class, i).create().startCommand(0, 1);
        if (a instanceof ProjectionActivity) // the PC's 801005
            waitFor(() -> text(a, R.id.rtsp_tv).equals(a.getString(R.string.close_push2)));
    }

    private void stopped(Activity a, int notification) throws Exception {
        // This is polled because the stop follows a socket event on another thread; the call also
        // consumes that stop from Robolectric's record.
        waitFor(() -> shadowOf(app).getNextStoppedService() != null);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notification));
        if (a instanceof ProjectionActivity)
            assertEquals(a.getString(R.string.tips2), text(a, R.id.rtsp_tv));
        // This runs the service's onDestroy and then clears the field, so tearDown skips it.
        service.destroy();
        service = null;
    }

    private void type(Activity a, String keys) {
        // Key ids are n6 or n9 followed by the character, chosen by the switch; input is
        // lower-cased to match the ids, so 'A' clicks n9a.
        String pad = ((CompoundButton) a.findViewById(R.id.tool_switch)).isChecked() ? "n9" : "n6";
        for (char c : keys.toLowerCase().toCharArray())
            click(a, a.getResources().getIdentifier(pad + c, "id", a.getPackageName()));
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void shown(Activity a, int id) throws Exception {
        waitFor(() -> vis(a, id) == VISIBLE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String slots(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Empty slots add nothing, so "12" means the first two slots hold 1 and 2.
        for (int i = 1; i <= 9; i++)
            sb.append(text(a, a.getResources().getIdentifier("num" + i, "id", a.getPackageName())));
        return sb.toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, then the loop sleeps 20 ms between tries, for at most 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling lets results that socket threads posted to the main looper reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object invoke(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            // This matches by name and argument count only and takes the first such method, so
            // overloads with equal counts cannot be told apart.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object r = m.invoke(o, args);
                // Idling here means work the method posted is done before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return r;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
