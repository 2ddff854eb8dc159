/*
 * Drives MainActivity's live-video windows through the bridge calls a page makes, with PageBridge
 * sending startLive, endLive and the other handler names. The tests then check which zhibo_layout
 * containers are visible and which video view holds the player's picture. Each test instance binds
 * its own loopback listener on a free port and builds its rtmp URL from that port, so the player
 * has something to connect to. pr1 or pr3 turning GONE marks that playing began. Every test must
 * call start() first, because tearDown destroys the controller that start() creates.
 */
package cn.cyronex.iat4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    /**
     * Built in a field initializer, so JUnit's fresh instance per test gives each test its own
     * port; open() rethrows unchecked because an initializer cannot throw a checked exception.
     */
    private final ServerSocket server = open(0);
    private final String live = "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/x";
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        // Closing a ServerSocket that is already closed has no effect, so the disconnect test,
        // which closes it early, still reaches the controller teardown.
        server.close();
        controller.pause().stop().destroy();
    }

    private static ServerSocket open(int port) {
        try {
            return new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void start() {
        // Stores ysapply=1 before the activity exists, so the value is already there while it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ys", 0).edit().putInt("ysapply", 1).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        // Reports the asset page as finished, as a real WebView would after loading it, before any
        // bridge call is made.
        shadowOf(main.webview).getWebViewClient().onPageFinished(main.webview, "file:///android_asset/index.html");
    }

    private static void await(BooleanSupplier condition) {
        // Polls for up to ten seconds of wall time. Each round runs the ready main-looper tasks,
        // then sleeps 20 ms so the player's own threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        // Checked once more after the loop, so a condition that never held fails the test instead
        // of falling through.
        assertTrue(condition.getAsBoolean());
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The player's picture is in the live window with this video view. */
    private void pictureIn(int id) {
        assertEquals(1, ((ViewGroup) main.findViewById(id)).getChildCount());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs the work the click posted, so visibility checks right after it see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<VideoActivity> openVideo() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // activity started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void phoneShowsTheBigWindowAndSwitchesIt() throws Exception {
        start();
        PageBridge.call(main, "startLive", live);
        assertEquals(View.VISIBLE, shown(R.id.zhibo_layout1));
        assertEquals(View.GONE, shown(R.id.zhibo_layout3));
        await(() -> shown(R.id.pr1) == View.GONE); // 2004: the server answered

        // shouqi collapses the big window into the small one, and the picture must follow it into
        // surface_view2.
        click(R.id.shouqi);
        assertEquals(View.GONE, shown(R.id.zhibo_layout1));
        assertEquals(View.VISIBLE, shown(R.id.zhibo_layout2));
        pictureIn(R.id.surface_view2);
        PageBridge.call(main, "startLive", live); // already playing: nothing changes
        assertEquals(View.GONE, shown(R.id.zhibo_layout1));
        click(R.id.shouqi2);
        assertEquals(View.VISIBLE, shown(R.id.zhibo_layout1));
        pictureIn(R.id.surface_view);

        click(R.id.zuidahua);
        // zuidahua opens VideoActivity full screen with the live URL in its path extra.
        assertEquals(live, openVideo().get().getIntent().getStringExtra("path"));

        click(R.id.shouqi);
        // guanbi2 closes the small window: it hides, the static player stops and the page is told
        // endLive.
        click(R.id.guanbi2);
        assertEquals(View.GONE, shown(R.id.zhibo_layout2));
        assertFalse(MainActivity.mLivePlayer.isPlaying());
        assertEquals("endLive", PageBridge.lastMessage(main.webview).getString("handlerName"));

        PageBridge.call(main, "startLive", live); // picture still bound to the small window
        // After a pause and resume, the picture must sit in the big window's surface_view again.
        controller.pause().resume();
        pictureIn(R.id.surface_view);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padShowsTheFloatingWindowDraggedInsideTheScreen() throws Exception {
        start();
        // An empty URL opens no window at all.
        PageBridge.call(main, "startLive", "");
        assertEquals(View.GONE, shown(R.id.zhibo_layout3));
        // On an xlarge screen the floating zhibo_layout3 takes the place of the phone's big
        // window.
        PageBridge.call(main, "startLive", live);
        assertEquals(View.VISIBLE, shown(R.id.zhibo_layout3));
        assertEquals(View.GONE, shown(R.id.zhibo_layout1));
        pictureIn(R.id.surface_view3);
        await(() -> shown(R.id.pr3) == View.GONE);

        View window = main.findViewById(R.id.zhibo_layout3);
        View parent = (View) window.getParent();
        // Without room to move, both clamps below would sit at 0 and the drag checks would show
        // nothing.
        assertTrue(parent.getWidth() > window.getWidth());
        // 5000 pixels overshoots any screen, so the window stops at the parent's right and bottom
        // edges; a 300-wide window in a 1280-wide parent ends at x = 980.
        drag(window, 5000);
        assertEquals(parent.getWidth() - window.getWidth(), window.getX(), 0);
        assertEquals(parent.getHeight() - window.getHeight(), window.getY(), 0);
        drag(window, -5000);
        assertEquals(0, window.getX(), 0);
        assertEquals(0, window.getY(), 0);
    }

    private static void drag(View window, float to) {
        // Presses at (100, 150), then moves to (to, to); both event times are 0 and no ACTION_UP
        // follows.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, to, 0));
    }

    @Test
    public void disconnectRestartsAfterADelayUntilTheServerAnswers() throws Exception {
        int port = server.getLocalPort();
        // With the listener closed, the player's first connection attempts fail.
        server.close();
        start();
        long started = System.currentTimeMillis();
        PageBridge.call(main, "startLive", "rtmp://127.0.0.1:" + port + "/live/x");
        // A real sleep, so the failed attempt on the background side has happened before the
        // looper is flushed.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(R.id.pr1)); // -2301, no play begin
        // Reopening on the same port makes the unchanged URL reachable again; try-with-resources
        // closes it before tearDown.
        try (ServerSocket back = open(port)) {
            await(() -> shown(R.id.pr1) == View.GONE);
            // At least 1900 ms from startLive to play begin shows the restart waited instead of
            // retrying at once; the 1000 ms sleep alone does not reach it.
            assertTrue(System.currentTimeMillis() - started >= 1900);
        }
    }

    @Test
    public void endLiveAndLessonEndCloseEverything() throws Exception {
        start();
        assertEquals("0", PageBridge.call(main, "lessonBegin", ""));
        // lessonBegin turns on FLAG_KEEP_SCREEN_ON for the window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("0", PageBridge.call(main, "getScreenIn", ""));
        // Each round rebuilds the same state: live started, collapsed to the small window, then
        // opened full screen from it with zuidahua2.
        for (String end : new String[]{"endLive", "lessonEnd"}) {
            PageBridge.call(main, "startLive", live);
            click(R.id.shouqi);
            click(R.id.zuidahua2);
            VideoActivity video = openVideo().get();
            PageBridge.call(main, end, "");
            assertTrue(video.isFinishing());
            assertFalse(MainActivity.mLivePlayer.isPlaying());
            for (int id : new int[]{R.id.zhibo_layout1, R.id.zhibo_layout2, R.id.zhibo_layout3}) {
                assertEquals(View.GONE, shown(id));
            }
        }
        // Checked only after both rounds, so it shows the flag is cleared by the time lessonEnd
        // has run.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void broadcastPlaysFullScreenUntilClosed() throws Exception {
        start();
        // The data carries host, port and path without a scheme; VideoActivity receives it as an
        // rtsp URL in the path2 extra.
        PageBridge.call(main, "startBroadcast", "127.0.0.1:" + server.getLocalPort() + "/live");
        ActivityController<VideoActivity> video = openVideo();
        assertEquals("rtsp://127.0.0.1:" + server.getLocalPort() + "/live", video.get().getIntent().getStringExtra("path2"));
        // accept() blocks until VideoActivity's player opens a connection, showing that it really
        // began playing the broadcast.
        Socket played = server.accept();
        PageBridge.call(main, "endBroadcast", "");
        assertEquals(main.getString(R.string.cast_close), ShadowToast.getTextOfLatestToast());
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        // The timeout turns a player that never hangs up into a SocketTimeoutException instead of
        // a stalled test; read() returning -1 means the other side closed.
        played.setSoTimeout(10000);
        assertEquals(-1, played.getInputStream().read()); // the player hung up

        // exitFullScreen finishes a VideoActivity opened from the live window in the same way.
        PageBridge.call(main, "startLive", live);
        click(R.id.zuidahua);
        VideoActivity full = openVideo().get();
        PageBridge.call(main, "exitFullScreen", "");
        assertTrue(full.isFinishing());
    }
}
