/*
 * Static helpers for the app's files, location settings, screen size class and the update flow:
 * needUpdate decides from two version strings whether to offer an update, getVersionName supplies
 * the installed version, and getUpdateDialog asks the user and passes the choice to a
 * BaseDialogInterface.
 */
package cn.cyronex.iat4.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

public class Utils {

    /** The app's own data folder: tmp, tmp2 and the downloaded page package dist/ live here. */
    public static String getDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static void makeDir(String path) {
        // Also creates missing parent folders; the boolean result is not checked, so an existing
        // folder and a failed attempt look the same to the caller.
        new File(path).mkdirs();
    }

    public static boolean isNoEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** Deletes a folder with all it holds, or a plain file. */
    public static void deleteDir(File file) {
        // listFiles is null for a plain file or an unreadable folder, which stops the recursion;
        // children are deleted first because a folder must be empty before delete can succeed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /** Whether location (GPS or network) is switched on. */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the system's location settings so the user can switch location on. */
    public static void openGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed when context is not an Activity, since starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPad(Context context) {
        // True for the large and xlarge screen size classes.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether newest is a later version than current, comparing the numbers part by part. */
    public static boolean needUpdate(String newest, String current) {
        String[] n = newest.trim().split("\\.");
        String[] c = current.trim().split("\\.");
        // Missing parts count as 0, and each part must be a plain integer or parseInt throws:
        // "1.10" against "1.9" compares 1 = 1, then 10 > 9, giving true; "1.0" against "1.0.0"
        // never differs, giving false.
        for (int i = 0; i < Math.max(n.length, c.length); i++) {
            int a = i < n.length ? Integer.parseInt(n[i]) : 0;
            int b = i < c.length ? Integer.parseInt(c[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static Dialog getUpdateDialog(Context context, UpdatInfoParser info, final BaseDialogInterface listener) {
        // Not cancelable, so back or an outside tap does nothing; each button calls its listener
        // method, and the dialog then dismisses itself.
        return new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.getMaxName())
                .setMessage("是否下载并安装新版本？")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSure();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }
}
