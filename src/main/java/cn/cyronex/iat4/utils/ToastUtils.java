/*
 * Shows short toasts from any thread, either by running the toast directly on the main thread or
 * by posting it there through a handler bound to the main looper.
 */
package cn.cyronex.iat4.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.cyronex.iat4.IatApplication;

/** Short toasts from any thread (HTTP callbacks call it off the main thread). */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShortToast(String text) {
        showShortToast(text, IatApplication.getInstance());
    }

    public static void showShortToast(final String text, final Context context) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The application context keeps no activity alive while the post is waiting.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
