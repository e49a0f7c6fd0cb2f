// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any registry).
// It hands on to Android's own android.location.LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * start() asks the GPS (when the option opens it) and network providers for updates, and
 * requestLocation() reports the newest last known fix of those providers. Every fix goes to the
 * registered listeners on the main thread. Without a fix (or without the location permission) the
 * listeners are not called.
 */
public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                // option.scanSpan goes straight in as the minimum update time, so a span below
                // 1000 ms gives repeated updates, whereas the Baidu SDK locates only once for such
                // a span.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException ex) {
                // no location permission: this provider gives no fixes
            }
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    /**
     * @return 0 when the request was made, 1 when the client is not started
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException ex) {
                // no location permission: no last known fix
            }
        }
        // With no fix, the listeners hear nothing, whereas the Baidu SDK still calls them with an
        // error location type.
        if (newest != null) {
            deliver(newest);
        }
        return 0;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(manager.getAllProviders());
        return providers;
    }

    @SuppressWarnings("deprecation")
    private void deliver(Location location) {
        String city = null;
        String addrStr = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                    addrStr = found.get(0).getAddressLine(0);
                }
            } catch (IOException ex) {
                // no geocoder answer: city and address stay null
            }
        }
        int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
        BDLocation result = new BDLocation(locType, location, city, addrStr);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
