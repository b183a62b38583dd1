/*
 * Keeps one current location for the app. startUsingGps subscribes this listener to each enabled
 * provider, every update overwrites the shared field, and stopUsingGPS ends the subscriptions.
 * getLocation fills the field from the last known fix only while it is still empty.
 */
package gardeNex.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Listens to the GPS and network providers while started and keeps the newest location; before
 * the first update it falls back to the providers' last known one.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates are asked for at most about once a second, and a distance of 0 delivers a fix even
     * when the place has not changed.
     */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 0;

    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Location getLocation() {
        // GPS is asked first and network only if GPS gave nothing. Once any location is held it is
        // returned unchanged until an update replaces it. Without location permission the
        // SecurityException is logged and null can be returned.
        if (location == null) {
            try {
                for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                    if (location == null && locationManager.isProviderEnabled(provider))
                        location = locationManager.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                Log.d("GPSTracker", "Keine Berechtigung für den Standort: " + e.getMessage());
            }
        }
        return location;
    }

    /**
     * Reads the field only, without the fallback of getLocation, so before any location both give
     * 0.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Updates arrive on the main looper, so this may be called from any thread.
     */
    public void startUsingGps() {
        try {
            // Both providers report to this one listener, so the field holds whichever fix came
            // last, not the more accurate one.
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.d("GPSTracker", "Keine Berechtigung für den Standort: " + e.getMessage());
        }
    }

    /**
     * Ends the updates of every provider this listener was registered with.
     */
    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
