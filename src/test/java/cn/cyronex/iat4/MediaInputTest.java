/*
 * Checks how MainActivity feeds the page's file input, voice recorder, QR scanner and location
 * handlers. Each test builds a consenting MainActivity with chosen permissions, then either calls
 * a handler through PageBridge or opens a file chooser through the WebView's chrome client;
 * whatever the app passes the chooser callback lands in got. Activities the app starts for a
 * result are built from their intents, and their results are relayed back with receiveResult, so
 * round trips through PickActivity or QRScannerActivity are driven by hand. Permission prompts are
 * answered by calling onRequestPermissionsResult directly with the request code the app used.
 */
package cn.cyronex.iat4;

import static android.Manifest.permission.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huantansheng.easyphotos.PickActivity;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaInputTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Stays null until the callback fires; an empty array means the app answered with no file.
     */
    private Uri[] got; // what the page's file input received

    private void start(String... granted) {
        app.getSharedPreferences("ys", 0).edit().putInt("ysapply", 1).commit();
        // Granted before the activity is built, so checks made while it starts already see them.
        shadowOf(app).grantPermissions(granted);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(main.webview).getWebViewClient().onPageFinished(main.webview, "file:///android_asset/index.html");
    }

    private void idle(long ms) {
        // idleFor moves the main looper's simulated clock forward and runs every task due in that
        // span, so delayed posts fire without real waiting; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void choose(final String type, final boolean capture) {
        // Reset, so a chooser that has not answered yet can be told apart from one that answered
        // with nothing.
        got = null;
        shadowOf(main.webview).getWebChromeClient().onShowFileChooser(main.webview, v -> got = v,
                new WebChromeClient.FileChooserParams() {
                    public String[] getAcceptTypes() { return new String[]{type}; }
                    public boolean isCaptureEnabled() { return capture; }
                    // 0 is FileChooserParams.MODE_OPEN, a single-file open.
                    public int getMode() { return 0; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        idle(0);
    }

    private IntentForResult started(Activity a, int code) {
        // Takes the next startActivityForResult off the queue and checks it used the expected
        // request code.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    private void touch(int action, int dy) {
        int[] l = new int[2];
        main.findViewById(R.id.voice_btn).getLocationInWindow(l);
        // Dispatched to the activity's onTouchEvent, 10 pixels right of the button's left edge; dy
        // counts from the button's top, so a negative dy lands above it.
        main.onTouchEvent(MotionEvent.obtain(0, 0, action, l[0] + 10, l[1] + dy, 0));
        idle(0);
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sub_name)).getText().toString();
    }

    @Test
    public void voiceAnswerHandsTheRecordedWav() throws Exception {
        start();
        PageBridge.call(main, "showAudio", "");
        // Without audio permissions, showAudio asks for them with request code 3; -1 is
        // PERMISSION_DENIED for both.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(3, new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        assertEquals(main.getString(R.string.audio_perm), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        PageBridge.call(main, "showAudio", "");
        // The panel only shows after posted work runs, which idle(200) covers.
        idle(200);
        View panel = main.findViewById(R.id.luyin_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Every read fills the whole request with a sine of amplitude 8000 stepping 0.06
            // radians per sample, starting again from sin 0 = 0, so the recording is never silent.
            public int readInShortArray(short[] a, int off, int n, boolean b) {
                for (int i = 0; i < n; i++) a[off + i] = (short) (8000 * Math.sin(i * 0.06));
                return n;
            }
        });
        choose("audio/*", false);
        touch(ACTION_DOWN, 10);
        Thread.sleep(1200); // the recorder thread and the press length run on real time
        touch(ACTION_UP, 10);
        assertEquals(1, got.length);
        assertEquals(View.GONE, panel.getVisibility());
        ImageView level = main.findViewById(R.id.imageView1);
        // After about 1.2 s of tone, the level image rests on s_yuyin_voice_5.
        assertEquals(main.getDrawable(R.drawable.s_yuyin_voice_5).getConstantState(), level.getDrawable().getConstantState());

        RandomAccessFile f = new RandomAccessFile(got[0].getPath(), "r");
        // The 44-byte WAV header plus the first two 16-bit samples.
        byte[] h = new byte[48];
        f.readFully(h);
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        // Chunk ids sit at offsets 0, 8 and 36; "fmt " ends in a space, hence the double space
        // before data.
        assertEquals("RIFF WAVEfmt  data", new String(h, 0, 4) + " " + new String(h, 8, 8) + " " + new String(h, 36, 4));
        // The RIFF size counts everything after its own first 8 bytes, and the data size counts
        // everything after byte 44, so the header is exactly 44 bytes.
        assertEquals(f.length() - 8, b.getInt(4));
        assertEquals(f.length() - 44, b.getInt(40));
        // PCM, mono, 44100 Hz, 88200 bytes/s, 16 bits; the tone is in the data
        assertEquals("1 1 44100 88200 16", b.getShort(20) + " " + b.getShort(22) + " " + b.getInt(24) + " " + b.getInt(28) + " " + b.getShort(34));
        // Over 44100 bytes is more than half a second of 16-bit mono at 44100 Hz. Offset 46 is the
        // second sample: if the file starts with a fresh read, offset 44 holds 0 and offset 46
        // holds (short)(8000·sin 0.06) = 479.
        assertTrue(f.length() > 44100 && b.getShort(46) != 0);
    }

    @Test
    public void shortSlidUpOrHiddenHandNothingSixtySecondsEnd() throws Exception {
        start(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        choose("audio/*", false);
        touch(ACTION_DOWN, 10);
        // Released at once, the press is too short: the chooser is answered with no file and
        // shanghua2 shows time_short.
        touch(ACTION_UP, 10);
        assertEquals(0, got.length);
        assertEquals(main.getString(R.string.time_short), ((TextView) main.findViewById(R.id.shanghua2)).getText());

        choose("audio/*", false);
        touch(ACTION_DOWN, 10);
        // Moving 50 pixels above the button switches the hint to cancel_send, and releasing there
        // hands over nothing.
        touch(ACTION_MOVE, -50);
        assertEquals(main.getString(R.string.cancel_send), ((TextView) main.findViewById(R.id.shanghua2)).getText());
        touch(ACTION_UP, -50);
        assertEquals(0, got.length);

        choose("audio/*", false);
        // hiddenAudio, while a chooser waits, answers it empty and closes the panel.
        PageBridge.call(main, "hiddenAudio", "");
        assertEquals(0, got.length);
        assertEquals(View.GONE, main.findViewById(R.id.luyin_layout).getVisibility());

        choose("audio/*", false);
        touch(ACTION_DOWN, 10);
        // Only looper time passes here, so the sixty-second limit runs on the main looper. At 59 s
        // nothing has been handed over yet, and the latest toast is record_time formatted with 3.
        idle(59000);
        assertNull(got);
        assertEquals(String.format(main.getString(R.string.record_time), 3), ShadowToast.getTextOfLatestToast());
        // Past 60 s the recording is handed over without a release, from tmp/tmp.wav.
        idle(2000);
        assertTrue(got[0].getPath().endsWith("tmp/tmp.wav"));
    }

    @Test
    public void fileInputByAcceptType() throws Exception {
        start(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        choose("image/*", false);
        // A plain image input starts PickActivity with request code 101, and PickActivity in turn
        // asks the system picker with code 1.
        IntentForResult album = started(main, 101);
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, album.intent).setup().get();
        IntentForResult sys = started(pick, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, sys.intent.getAction());
        Uri a = Uri.parse("content://media/images/1"), b = Uri.parse("content://media/images/2");
        // Two picked items come back as ClipData, not as a single data Uri.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent two = new Intent();
        two.setClipData(clip);
        shadowOf(pick).receiveResult(sys.intent, Activity.RESULT_OK, two);
        // Relaying PickActivity's own result back to MainActivity closes the round trip; both Uris
        // reach the page in order.
        shadowOf(main).receiveResult(album.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertArrayEquals(new Uri[]{a, b}, got);

        choose("image/*", true);
        // With capture on, code 203 still targets PickActivity; cancelling answers the chooser
        // with an empty array.
        Intent camera = started(main, 203).intent;
        assertEquals(PickActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(0, got.length);

        choose("video/*", true);
        // Video capture uses code 201 and the system video-capture action, and the returned data
        // Uri is handed over alone.
        IntentForResult video = started(main, 201);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        shadowOf(main).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, got);

        choose("video/*", false);
        // Without capture, the same code 201 opens ACTION_PICK; the getFile handler then answers
        // "1", and the waiting chooser is answered empty.
        assertEquals(Intent.ACTION_PICK, started(main, 201).intent.getAction());
        assertEquals("1", PageBridge.call(main, "getFile", ""));
        assertEquals(0, got.length);

        choose("audio/*", false);
        // An audio input opens the in-app recording panel instead of starting an activity.
        assertEquals(View.VISIBLE, main.findViewById(R.id.luyin_layout).getVisibility());
        choose("application/pdf", false);
        // Any other type is answered empty at once.
        assertEquals(0, got.length);

        shadowOf(app).denyPermissions(CAMERA);
        choose("image/*", false);
        // With CAMERA denied, an image input asks for it with code 4, and a denial shows the
        // camrea_perm dialog.
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(4, new String[]{CAMERA}, new int[]{-1});
        assertEquals(main.getString(R.string.camrea_perm), dialogText());
    }

    @Test
    public void scanAnswersTheQrText() throws Exception {
        start();
        PageBridge.call(main, "scan", "");
        // scan asks for CAMERA with code 8; after a grant (0 is PERMISSION_GRANTED) it starts a
        // request with code 1, driven here as QRScannerActivity.
        assertEquals(8, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CAMERA);
        main.onRequestPermissionsResult(8, new String[]{CAMERA}, new int[]{0});
        IntentForResult scan = started(main, 1);
        QRScannerActivity qr = Robolectric.buildActivity(QRScannerActivity.class, scan.intent).setup().get();
        Camera cam = Camera.open();
        Camera.Size s = cam.getParameters().getPreviewSize();
        // Sized for the camera's default NV21 layout: a full luma plane plus half as many bytes of
        // chroma, so 640×480 would need 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[s.width * s.height * 3 / 2];
        qr.onPreviewFrame(yuv, cam);
        // An all-zero frame holds no code, so the scanner keeps running.
        assertFalse(qr.isFinishing());
        BitMatrix m = new QRCodeWriter().encode("lesson-42", BarcodeFormat.QR_CODE, s.width, s.height);
        // Only the luma plane is painted, with dark modules at 16 and light ones at 235
        // (video-range black and white); chroma stays zero.
        for (int i = 0; i < s.width * s.height; i++) yuv[i] = (byte) (m.get(i % s.width, i / s.width) ? 16 : 235);
        qr.onPreviewFrame(yuv, cam);
        assertTrue(qr.isFinishing());
        // The decoded text goes back through the activity result and on to the page as
        // responseData.
        shadowOf(main).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("lesson-42", PageBridge.lastMessage(main.webview).getString("responseData"));

        // A cancelled scan must send nothing to the page, so the last evaluated script is compared
        // before and after.
        String before = shadowOf(main.webview).getLastEvaluatedJavascript();
        PageBridge.call(main, "scan", "");
        shadowOf(main).receiveResult(started(main, 1).intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, shadowOf(main.webview).getLastEvaluatedJavascript());
    }

    private static Location fix(double lng, double lat) {
        // Always tagged GPS_PROVIDER, even when set as the network provider's last location; the
        // answers below depend only on the coordinates.
        Location l = new Location(GPS_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        return l;
    }

    @Test
    public void locationFixesAndFallBacks() throws Exception {
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        lm.setLastKnownLocation(GPS_PROVIDER, fix(116.4, 39.9));
        // The answer is longitude, a comma, then latitude.
        assertEquals("116.4,39.9", PageBridge.call(main, "getLocation", ""));
        lm.setLastKnownLocation(GPS_PROVIDER, null);
        // With no GPS location, the network provider's last location is used.
        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(-122.08, 37.42));
        assertEquals("-122.08,37.42", PageBridge.call(main, "getLocation", ""));
        lm.setLastKnownLocation(NETWORK_PROVIDER, null);
        // With no last location at all, there is no immediate answer; within ten seconds of looper
        // time an empty answer reaches the page.
        assertNull(PageBridge.call(main, "getLocation", ""));
        idle(10000);
        assertEquals("", PageBridge.lastMessage(main.webview).getString("responseData"));

        lm.setProviderEnabled(GPS_PROVIDER, false);
        lm.setProviderEnabled(NETWORK_PROVIDER, false);
        // With both providers off, the answer is an empty string right away and the location_perm
        // dialog opens.
        assertEquals("", PageBridge.call(main, "getLocation", ""));
        assertEquals(main.getString(R.string.location_perm), dialogText());
    }

    @Test
    public void locationPermission() throws Exception {
        start();
        String[] perms = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(GPS_PROVIDER, fix(116.4, 39.9));
        // Without location permission there is no immediate answer, and the request uses code 110.
        assertNull(PageBridge.call(main, "getLocation", ""));
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(perms);
        main.onRequestPermissionsResult(110, perms, new int[]{0, 0});
        // After the grant, the pending call is answered through a later message carrying the GPS
        // location.
        assertEquals("116.4,39.9", PageBridge.lastMessage(main.webview).getString("responseData"));

        shadowOf(app).denyPermissions(perms);
        PageBridge.call(main, "getLocation", "");
        main.onRequestPermissionsResult(110, perms, new int[]{-1, -1});
        assertEquals(main.getString(R.string.location_perm), dialogText());
        // Cancelling that dialog sends exitLesson to the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("exitLesson", PageBridge.lastMessage(main.webview).getString("handlerName"));
    }
}
