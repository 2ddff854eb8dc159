// Stand-in for the QLocation library's QLocationFetcher: one location fix from android.location.LocationManager
// (best last known fix, else a single update, else null after a timeout). The callback runs exactly once.
package com.qingyc.qlocationlib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class QLocationFetcher {
    private static final long TIMEOUT_MS = 10000;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static QLocationFetcher instance;

    public static synchronized QLocationFetcher getInstance() {
        if (instance == null) {
            instance = new QLocationFetcher();
        }
        return instance;
    }

    // the boolean option is not used by this stand-in
    public void getLocation(Context context, boolean option, LocationCallBack callBack) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean granted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (lm == null || !granted) {
            callBack.onLocationCallBack(null);
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    callBack.onLocationCallBack(location);
                    return;
                }
            }
            for (String provider : PROVIDERS) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && lm.isProviderEnabled(provider)) {
                    new Request(lm, callBack).start(provider);
                    return;
                }
            }
        } catch (SecurityException e) {
            // fall through: no fix
        }
        callBack.onLocationCallBack(null);
    }

    public interface LocationCallBack {
        void onLocationCallBack(Location location);
    }

    private static class Request implements LocationListener, Runnable {
        private final LocationManager lm;
        private final LocationCallBack callBack;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean done;

        Request(LocationManager lm, LocationCallBack callBack) {
            this.lm = lm;
            this.callBack = callBack;
        }

        void start(String provider) {
            lm.requestSingleUpdate(provider, this, Looper.getMainLooper());
            handler.postDelayed(this, TIMEOUT_MS);
        }

        private void finish(Location location) {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(this);
            lm.removeUpdates(this);
            callBack.onLocationCallBack(location);
        }

        @Override
        public void run() {
            finish(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
