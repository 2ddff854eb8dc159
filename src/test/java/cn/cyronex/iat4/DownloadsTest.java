/*
 * Robolectric tests for the app's download flows against a local MockWebServer: the app update
 * check and apk download, unpacking the page package, the page's openDocument, downLoad and
 * downLoadBase64 calls, and cancelling a download. Each test starts MainActivity through start()
 * and drives it with PageBridge.call as the page would. Tests poll with waitFor because the HTTP
 * work runs on OkHttp threads while results reach the main looper, which Robolectric runs only
 * when idled.
 */
package cn.cyronex.iat4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cyronex.iat4.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Replaced in the version test whenever binding port 8000 fails; version is what /version.json
     * reports.
     */
    private MockWebServer server = new MockWebServer();
    private String version = "1.0.0";
    private ActivityController<MainActivity> controller;

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** /version.json, /slow (2 MB, slowly), /missing* (404), /dist.zip; any other path answers its own path. */
    private void serve(int port) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getRequestUrl().encodedPath();
                if (p.equals("/version.json")) {
                    return new MockResponse().setBody("{\"version\":\"" + version + "\",\"url\":\"" + server.url("/iat.apk") + "\"}");
                }
                if (p.equals("/slow")) {
                    // 2 << 20 is 2,097,152 bytes, sent at 16 << 10 = 16,384 bytes per 100 ms,
                    // which takes about 12.8 s in all; that is longer than waitFor's 10 s limit,
                    // so the download is still running when the test cancels it.
                    return new MockResponse().setBody(new Buffer().write(new byte[2 << 20])).throttleBody(16 << 10, 100, TimeUnit.MILLISECONDS);
                }
                return p.startsWith("/missing") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(p.equals("/dist.zip") ? zip() : new Buffer().writeUtf8(p));
            }
        });
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    private static Buffer zip() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(b);
            // One real page entry plus one entry named to climb out of the data folder; the second
            // entry has no bytes, because only its name matters.
            z.putNextEntry(new ZipEntry("dist/index.html"));
            z.write("<p>v2</p>".getBytes());
            z.putNextEntry(new ZipEntry("../climbed.txt"));
            z.close();
            return new Buffer().write(b.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private MainActivity start() {
        // ysapply=1 is written to the "ys" preferences before the activity is built, so
        // MainActivity starts with that value already set.
        RuntimeEnvironment.getApplication().getSharedPreferences("ys", 0).edit().putInt("ysapply", 1).commit();
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s and idles the main looper each time, so callbacks
        // posted from OkHttp threads get to run.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void settle() throws Exception {
        // Gives background work time to run before a check that something did not happen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(MainActivity main) throws Exception {
        // An array, so the lambda can store the intent it finds.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(main).getNextStartedActivity()) != null);
        return i[0];
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static File tmp(String name) {
        return new File(Utils.getDataPath(RuntimeEnvironment.getApplication()) + "/tmp", name);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void needUpdateComparesPartByPart() {
        // A numeric comparison, not a text one: 10 beats 9, and trailing zeros do not count as
        // newer.
        assertTrue(Utils.needUpdate("1.10", "1.9"));
        assertFalse(Utils.needUpdate("1.9", "1.10"));
        assertTrue(Utils.needUpdate("1.0.1", "1.0"));
        assertFalse(Utils.needUpdate("1.0", "1.0.0"));
    }

    @Test
    public void newerVersionAtVersionUrlOffersTheApkToTheInstaller() throws Exception {
        // version_url points at port 8000, so the test needs that exact port; it retries up to 20
        // times, half a second apart, with a fresh server each time.
        for (int tries = 0; ; tries++) {
            try {
                serve(8000); // R.string.version_url: http://127.0.0.1:8000/version.json
                break;
            } catch (BindException e) {
                assertTrue("port 8000 is taken", tries < 20);
                server = new MockWebServer();
                Thread.sleep(500);
            }
        }
        start();
        waitFor(() -> server.getRequestCount() > 0);
        // With "1.0.0" served, the check has run and no dialog follows.
        settle();
        assertNull("same version: no dialog", ShadowDialog.getLatestDialog());

        version = "1.10.0";
        MainActivity main = start();
        // Starting again runs the check again, and this time it sees 1.10.0.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.cyronex.iat4.FileProvider", install.getData().getAuthority());
        // The apk body echoes its path, which shows that /iat.apk was fetched into tmp2 under its
        // own name.
        assertEquals("/iat.apk", read(new File(Utils.getDataPath(main) + "/tmp2/iat.apk")));
    }

    @Test
    public void updateUnpacksThePagePackageSkippingEntriesThatClimbOut() throws Exception {
        serve(0);
        MainActivity main = start();
        View up = main.findViewById(R.id.up_layout);
        // The page asks MainActivity to replace its page package with the zip at this address.
        PageBridge.call(main, "update", server.url("/dist.zip").toString());
        String data = Utils.getDataPath(main);
        waitFor(() -> shadowOf(main.webview).getLastLoadedUrl().endsWith(data + "/dist/index.html"));
        assertEquals("<p>v2</p>", read(new File(data, "dist/index.html")));
        assertFalse(new File(data, "dist.zip").exists());
        // Nothing named climbed.txt may appear beside the data folder, and the downloaded zip is
        // gone once unpacked.
        assertFalse(new File(new File(data).getParentFile(), "climbed.txt").exists());
        assertEquals(View.GONE, up.getVisibility());

        PageBridge.call(main, "update", server.url("/missing.zip").toString());
        // A 404 hides the progress layout and toasts load_fail.
        waitFor(() -> up.getVisibility() == View.GONE && main.getString(R.string.load_fail).equals(toast()));
    }

    @Test
    public void openDocumentReadsItsQueryAndOpensTheRightScreen() throws Exception {
        serve(0);
        MainActivity main = start();
        // fileName names the local copy under tmp, and allowDownload=Y becomes the "allow" extra.
        PageBridge.call(main, "openDocument", server.url("/doc?id=1&fileName=lesson.pdf&allowDownload=Y").toString());
        Intent reader = started(main);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(tmp("lesson.pdf").getPath(), reader.getStringExtra("path"));
        assertEquals("Y", reader.getStringExtra("allow"));
        assertEquals("/doc", read(tmp("lesson.pdf")));
        ReaderActivity r = Robolectric.buildActivity(ReaderActivity.class, reader).setup().get();
        assertEquals("lesson.pdf", r.getTitle());
        // ReaderActivity takes the file name as its title, and the text of its first content view
        // starts with it.
        assertTrue(((TextView) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().startsWith("lesson.pdf"));
        RoboMenu menu = new RoboMenu(r);
        r.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size()); // allow "Y": saving offered

        // Already there: opens at once; back on MainActivity the page gets scanTime.
        PageBridge.call(main, "openDocument", server.url("/doc?fileName=lesson.pdf").toString());
        // Without allowDownload the extra is "N", and the existing file opens without a second
        // request.
        assertEquals("N", shadowOf(main).getNextStartedActivity().getStringExtra("allow"));
        assertEquals(1, server.getRequestCount());
        // Pausing and then resuming MainActivity sends scanTime to the page.
        controller.pause().resume();
        assertEquals("scanTime", PageBridge.lastMessage(main.webview).getString("handlerName"));

        // A name without extension takes the address's; with opUrl even a document goes to FileDisplayActivity.
        PageBridge.call(main, "openDocument", server.url("/f/a.v2.docx?fileName=report&opUrl=http://127.0.0.1/v?x=1").toString());
        Intent display = started(main);
        assertEquals(FileDisplayActivity.class.getName(), display.getComponent().getClassName());
        // "report" takes .docx, the last extension of a.v2.docx, and the query inside opUrl comes
        // through intact.
        assertEquals(tmp("report.docx").getPath(), display.getStringExtra("path"));
        assertEquals("http://127.0.0.1/v?x=1", display.getStringExtra("opUrl"));
        FileDisplayActivity d = Robolectric.buildActivity(FileDisplayActivity.class, display).setup().get();
        WebView page = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/v?x=1", shadowOf(page).getLastLoadedUrl());

        // Neither the name nor the address has an extension: the name alone.
        PageBridge.call(main, "openDocument", server.url("/f/plain?fileName=notes").toString());
        assertEquals(tmp("notes").getPath(), started(main).getStringExtra("path"));

        // A name that climbs out of tmp is refused before any download.
        PageBridge.call(main, "openDocument", server.url("/doc?fileName=../../up.pdf").toString());
        PageBridge.call(main, "downLoad", "{\"url\":\"" + server.url("/p.png") + "\",\"fileName\":\"../up.png\"}");
        settle();
        // Still only the three earlier requests, so neither refused name reached the server.
        assertEquals(3, server.getRequestCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancellingADownloadDeletesThePartFile() throws Exception {
        serve(0);
        MainActivity main = start();
        PageBridge.call(main, "openDocument", server.url("/slow?fileName=big.pdf").toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView percent = dialog.findViewById(R.id.sub_name);
        // Waits until bytes are on disk and the dialog shows a percent above 0%.
        waitFor(() -> tmp("big.pdf").length() > 0 && !"0%".equals(percent.getText().toString()));
        assertEquals("big.pdf", ((TextView) dialog.findViewById(R.id.file_name)).getText().toString());
        // While one download is running, another openDocument only toasts file_loading.
        PageBridge.call(main, "openDocument", server.url("/other.pdf").toString());
        assertEquals(main.getString(R.string.file_loading), toast());

        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling removes the partial file; settle then confirms that it does not come back and
        // that nothing was opened.
        waitFor(() -> !tmp("big.pdf").exists());
        settle();
        assertFalse(tmp("big.pdf").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void downLoadAndDownLoadBase64SaveThroughMediaStore() throws Exception {
        serve(0);
        MainActivity main = start();
        PageBridge.call(main, "downLoad", "{\"url\":\"" + server.url("/p.png") + "\",\"fileName\":\"pic.png\"}");
        // Each save shows one toast, so the count tracks finished saves.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        PageBridge.call(main, "downLoad", "{\"url\":\"" + server.url("/n.txt") + "\",\"fileName\":\"notes.txt\"}");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        PageBridge.call(main, "downLoadBase64", "data:image/png;base64,iVBORw0KGgo=");
        PageBridge.call(main, "downLoad", "{\"url\":\"" + server.url("/p.png") + "\",\"fileName\":\"pic.png\"}");
        // The base64 save and the repeated pic.png both toast without any waiting, and the repeat
        // makes no new request, so the count stays at 2.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.save_success), toast());
        assertEquals(2, server.getRequestCount());
        List<String> saved = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(main.getContentResolver()).getInsertStatements()) {
            saved.add(s.getUri() + " " + s.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        }
        // Images go to the MediaStore images collection under DCIM; other files go to the
        // downloads collection.
        assertEquals(Arrays.asList("content://media/external/images/media DCIM",
                "content://media/external/downloads Download/Peshkariki",
                "content://media/external/images/media DCIM", "content://media/external/images/media DCIM"), saved);

        PageBridge.call(main, "downLoadBase64", "data:image/png;base64,a");
        // The payload "a" ends in save_fail.
        assertEquals(main.getString(R.string.save_fail), toast());

        // An empty fileName: the name and the download come from the url.
        PageBridge.call(main, "downLoad", "{\"url\":\"" + server.url("/q.png?v=1") + "\",\"fileName\":\"\"}");
        waitFor(() -> main.getString(R.string.save_success).equals(toast()));
        // The name comes from the url's path without its query, and the file holds the echoed
        // path.
        assertEquals("/q.png", read(tmp("q.png")));
    }
}
