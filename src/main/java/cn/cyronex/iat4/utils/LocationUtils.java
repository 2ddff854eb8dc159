/*
 * A lazily created singleton bound to the application context. setAddressCallback stores the
 * callback and, if fine or coarse location is granted, registers one listener on the main looper
 * with each enabled provider among GPS and network. The first fix unregisters that listener from
 * every provider and goes to report. report passes the coordinates on, then geocodes them into at
 * most one address.
 */
package cn.cyronex.iat4.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/** Asks the LocationManager for updates and reports the first fix (and its address, if known). */
public class LocationUtils {
    private static LocationUtils instance;
    private final Context context;
    private final LocationManager locationManager;
    private AddressCallback addressCallback;

    public interface AddressCallback {
        void onGetAddress(Address address);

        void onGetLocation(double latitude, double longitude);
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // removeUpdates on the shared listener stops both providers, so only the first fix
            // from either one is reported.
            locationManager.removeUpdates(this);
            report(location);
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
    };

    private LocationUtils(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            instance = new LocationUtils(context);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void setAddressCallback(AddressCallback callback) {
        addressCallback = callback;
        // Either permission is enough. With neither, the callback is stored but no updates are
        // requested, so it is never called.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // A 1000 ms minimum interval and a 0 m minimum distance: any movement counts, at
                // most one update a second from each provider.
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            }
        }
    }

    private void report(Location location) {
        addressCallback.onGetLocation(location.getLatitude(), location.getLongitude());
        try {
            // Asks for one result. A geocoder IOException is only logged, and an empty result
            // skips onGetAddress; in both cases onGetLocation has already run.
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                addressCallback.onGetAddress(addresses.get(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
