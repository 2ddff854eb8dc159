/*
 * Each start intent that carries an endpoint stops any running RtspPusher and starts a new one,
 * whose listener is tagged with a fresh session number. Listener events go through report, which
 * drops them unless they belong to the current session and the service still holds a pusher, and
 * otherwise sends a broadcast limited to this package. Companion holds the app context, the
 * streaming flag and the capture consent that the UI stores before a start.
 */
package cn.cyronex.iat4.projection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import net.screenpush.RtspPusher;

/**
 * Pushes the screen to the RTSP address in the start intent's extra "endpoint" while it runs, and
 * reports the outcome with the broadcast "location.reportsucc": extra "code" is "succ" once the PC
 * takes the stream, "fail" when the push could not start, "end" when the PC ended it.
 * stopService ends the push without a broadcast.
 */
public class DisplayService extends Service {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Context context;
        /**
         * volatile, so a reader on another thread sees the latest write made by onStartCommand or
         * onDestroy.
         */
        private volatile boolean streaming;
        private int resultCode;
        private Intent data;

        public void init(Context context) {
            // Only the application context is kept, so holding it in a static field does not keep
            // an activity alive.
            this.context = context.getApplicationContext();
        }

        /** True from a start until the service is destroyed, also after the push failed or ended. */
        public boolean isStreaming() {
            return streaming;
        }

        /** The system's screen-capture consent intent; its result goes to setData. */
        public Intent sendIntent() {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            return manager.createScreenCaptureIntent();
        }

        /** Keeps the capture consent for the push engine. */
        public void setData(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private RtspPusher pusher;
    /** Counts the pushes this service started, so reports of a replaced push are dropped. */
    private int session;

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String endpoint = intent == null ? null : intent.getStringExtra("endpoint");
        // A null intent or a missing endpoint returns at once and leaves any running push
        // untouched.
        if (endpoint == null)
            return START_NOT_STICKY;
        if (pusher != null)
            pusher.stop();
        // Example: a second start moves session from 1 to 2, so late events from the first pusher,
        // which captured current 1, are dropped in report.
        final int current = ++session;
        Companion.streaming = true;
        pusher = new RtspPusher(endpoint, new RtspPusher.Listener() {
            @Override
            public void onConnected() {
                report(current, "succ");
            }

            @Override
            public void onFailed(String reason) {
                report(current, "fail");
            }

            @Override
            public void onDisconnected() {
                report(current, "end");
            }
        });
        pusher.start();
        return START_NOT_STICKY;
    }

    private void report(int from, String code) {
        synchronized (this) {
            // The check holds the same lock as onStartCommand and onDestroy, while the broadcast
            // is sent outside it. A null pusher means the service was destroyed, which is why
            // stopService reports nothing.
            if (from != session || pusher == null)
                return;
        }
        Intent intent = new Intent("location.reportsucc");
        // setPackage delivers the broadcast only to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("code", code);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            if (pusher != null)
                pusher.stop();
            pusher = null;
            Companion.streaming = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
