/*
 * Answers whether each location provider is enabled and whether location is on at all, from one
 * process-wide instance. with() creates the instance lazily around the application context, and
 * the constructor looks up LocationManager once. Each provider query asks the system again, so
 * results follow settings changes without a new instance. locationServicesEnabled reads system
 * settings instead of LocationManager and picks the setting by SDK level.
 */
package io.nlopez.smartlocation.location.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Class that holds information about the availability of location providers
 */
public class LocationState {

    /**
     * Only the application context is stored, so this static cannot hold on to an activity.
     */
    @SuppressLint("StaticFieldLeak") // only the application context is kept
    private static LocationState instance;
    /**
     * Used only for its ContentResolver when reading secure settings.
     */
    private Context context;

    private LocationManager locationManager;

    private LocationState(Context context) {
        this.context = context;
        // Looked up once here; every provider check goes through this manager.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Singleton static getter
     *
     * @param context the context to use
     * @return the shared instance
     */
    public static LocationState with(Context context) {
        // Keeps the application context rather than the caller's
        if (instance == null) {
            // The first context passed decides the instance; later calls return it whatever
            // context they pass.
            instance = new LocationState(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Used to know if the GPS provider is currently available
     *
     * @return the status of the GPS provider
     */
    public boolean isGpsAvailable() {
        // isProviderEnabled reads the current state on each call, so nothing is cached between
        // calls.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Used to know if the network provider is currently available
     *
     * @return the status of the network provider
     */
    public boolean isNetworkAvailable() {
        // The same check for the network provider; GPS and network can be on or off independently
        // of each other.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Used to know if the passive provider is currently available
     *
     * @return the status of the passive provider
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isPassiveAvailable() {
        return locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Reports whether location is switched on in system settings, independent of any single
     * provider's status.
     */
    public boolean locationServicesEnabled() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                // If the setting is missing, locationMode stays LOCATION_MODE_OFF and the method
                // returns false.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
            }

            // Any mode other than off counts, so the sensors-only, battery-saving and
            // high-accuracy modes all give true.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat there is no location mode, so a null or empty allowed-providers list
            // means location is off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            return !TextUtils.isEmpty(locationProviders);
        }
    }


}
