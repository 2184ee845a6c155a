package io.nlopez.smartlocation.i.e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Class that holds information about the availability of location providers
 */
public class a {

    /**
     * Only the application context is stored, so this static cannot hold on to an activity.
     */
    @SuppressLint("StaticFieldLeak") // only the application context is kept
    private static a c;
    private Context a;

    private LocationManager b;

    private a(Context context) {
        this.a = context;
        b = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Singleton static getter
     *
     * @param context the context to use
     * @return the shared instance
     */
    public static a e(Context context) {
        // Keeps the application context rather than the caller's
        if (c == null) {
            // The first context passed decides the instance; later calls return it whatever
            // context they pass.
            c = new a(context.getApplicationContext());
        }

        return c;
    }

    /**
     * Used to know if the GPS provider is currently available
     *
     * @return the status of the GPS provider
     */
    public boolean a() {
        return b.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Used to know if the network provider is currently available
     *
     * @return the status of the network provider
     */
    public boolean b() {
        return b.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Used to know if the passive provider is currently available
     *
     * @return the status of the passive provider
     */
    @SuppressWarnings("WeakerAccess")
    public boolean c() {
        return b.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Reports whether location is switched on in system settings, independent of any single
     * provider's status.
     */
    public boolean d() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                // If the setting is missing, locationMode stays LOCATION_MODE_OFF and the method
                // returns false.
                locationMode = Settings.Secure.getInt(a.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat there is no location mode, so a null or empty allowed-providers list
            // means location is off.
            String locationProviders = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            return !TextUtils.isEmpty(locationProviders);
        }
    }


}
