/*
 * Reads the device's last known position once, at construction, from the network provider first
 * and from GPS only when no network fix was found. If neither provider is enabled, it shows a
 * toast and a non-cancelable dialog whose Yes button opens the location settings. Results land in
 * the public latitude, longitude, accuracy and lastLocation fields. The listener callbacks are
 * empty, so later updates do not refresh these fields.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public final class LocationTracker extends Service implements LocationListener {

    /**
     * Set only from a network fix; the GPS branch leaves it unchanged.
     */
    public double accuracy;
    final Context context;
    public double latitude;
    public double longitude;
    public Location lastLocation;
    /**
     * True when at least one provider was enabled, even if no fix was obtained.
     */
    public boolean locationAvailable;
    protected LocationManager locationManager;
    boolean gpsEnabled, networkEnabled;
    public LocationTracker(Context context) {

        locationAvailable = false;
        gpsEnabled = networkEnabled = false;
        this.context = context;
        // The lookup runs right away, so the fields are already filled, or left at their defaults,
        // when the constructor returns.
        fetchLocation();
    }

    private Location fetchLocation() {

        try {

            locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers off the method only prompts the user, so lastLocation stays null
            // and locationAvailable stays false.
            if (!(gpsEnabled || networkEnabled)) {

                Toast.makeText(context, "No Service Provider Available", Toast.LENGTH_SHORT)
                    .show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("GPS Not Enabled");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("Do you wants to turn On GPS");
                alertDialogBuilder.setPositiveButton("Yes", new SettingsClickListener(this));
                alertDialogBuilder.show();
                
            } else {
                locationAvailable = true;
                if (networkEnabled) {
                    try {
                        // Updates every 60000 ms or 10 m are requested with this object as the
                        // listener; the fix read just after comes from getLastKnownLocation.
                        locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            // Interval params
                            60000, 10, this);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            accuracy = lastLocation.getAccuracy();
                        }
                    } catch (SecurityException exception) {

                    }
                }
            }
            // GPS is also tried when the network provider is enabled but had no cached location.
            if (gpsEnabled
                && lastLocation == null) {

                try {
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        60000, 10, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                } catch (SecurityException exception) {

                }
            }
        } catch (Exception e) {
            // Any other exception is printed, and the method returns whatever lastLocation holds
            // at that point.
            e.printStackTrace();
        }
        return lastLocation;
    }
    @Override public final IBinder onBind(
            Intent intent) {

        // Binding is not supported; returning null offers no binder.
        return null;
    }
    @Override public final void onLocationChanged(
            Location location) {

    }
    @Override public final void onStatusChanged(String provider, int status,
            Bundle extras) {

    }
    @Override public final void onProviderEnabled(
            String provider) {
    }
    @Override public final void onProviderDisabled(
            String provider) {
    }
}
