/*
 * Runs HTTP requests on one shared OkHttpClient through a single instance: download streams a
 * response body into a file and reports progress, cancellation or failure through OnListener,
 * while checkUpdate hands a successful response body to OnUpdateListener. Both enqueue the call,
 * so results arrive later on an OkHttp worker thread, and callers that touch views must switch
 * threads themselves.
 */
package cn.cyronex.iat4.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads over HTTP with OkHttp; every listener method runs on OkHttp's thread. */
public class MyHttpUtils {
    /**
     * Eager singleton, so every caller shares the one client and its connection pool.
     */
    private static final MyHttpUtils instance = new MyHttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public interface OnListener {
        void onSuccess(String path);

        void onFailed();

        /** percent done, and the call (cancel() stops the download). */
        void onProgress(int progress, Call call);

        /** The call was cancelled. */
        void onClosed();
    }

    public interface OnUpdateListener {
        void onSuccess(InputStream is);

        void onFailed();
    }

    public static MyHttpUtils getInstance() {
        return instance;
    }

    /** Saves url's body at path, reporting the percent done. */
    public void download(String url, final String path, final OnListener listener) {
        Request request;
        try {
            // A malformed url is reported through onFailed right away, on the caller's thread, and
            // nothing is enqueued.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFailed();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling the Call handed to onProgress ends up either here or as an
                // IOException while reading; isCanceled tells a cancel apart from a network
                // failure.
                if (call.isCanceled()) {
                    listener.onClosed();
                } else {
                    listener.onFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response in every branch frees the connection even when the body is
                // never read.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        listener.onFailed();
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported until the final 100.
                    long total = r.body().contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(new File(path))) {
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // Long arithmetic keeps done * 100 from overflowing; with total
                                // 2,000,000 and done 8,192 this reports 0, so the same percent
                                // repeats over many chunks.
                                listener.onProgress((int) (done * 100 / total), call);
                            }
                        }
                    }
                    // Sent even when the length was unknown, and only after the file has been
                    // closed.
                    listener.onProgress(100, call);
                    listener.onSuccess(path);
                } catch (IOException e) {
                    // The bytes written so far stay at path, because this method never deletes
                    // them; a folder that does not exist also lands here, as onFailed.
                    if (call.isCanceled()) {
                        listener.onClosed();
                    } else {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /** Fetches the update document. */
    public void checkUpdate(String url, final OnUpdateListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The stream is usable only inside onSuccess, because the response, and
                        // the stream with it, is closed as soon as onSuccess returns.
                        listener.onSuccess(r.body().byteStream());
                    } else {
                        listener.onFailed();
                    }
                }
            }
        });
    }
}
