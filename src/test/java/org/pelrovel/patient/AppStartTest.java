/*
 * Checks how MainActivity starts. The initial route and launch options it passes to React are read
 * back from the text of the first view under the content view. The tests also cover the native
 * modules the React instance exposes, the splash dialog, deep links that reopen MainActivity,
 * idle-timer resets on touch and accessibility events, the push service declaration and the
 * location state. launch sets up the activity with the given extras, and instanceManager reaches
 * the React instance through MainApplication; BridgeModulesTest reuses instanceManager.
 */
package org.pelrovel.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;

import io.nlopez.smartlocation.location.utils.LocationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrovel.patient.nativemodules.SplashScreenModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The given extras are copied onto the start intent, and setup drives the activity through
     * create, start and resume.
     */
    private static MainActivity launch(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(extras);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * This expects the content view's first child to be a ViewGroup whose first child is a
     * TextView listing the launch options one per line.
     */
    private static String screenText(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    static ReactInstanceManager instanceManager() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Test
    public void freshInstallStartsOnWelcomeScreenWithLaunchOptionsAndModules() {
        MainActivity activity = launch(new Intent());

        // With no stored flags or extras, the route is WelcomeScreen and both quick-login options
        // are false.
        assertEquals("Patient\ninitialRouteName: WelcomeScreen\nisBiometricsEnabled: false\nisPasscodeEnabled: false",
                screenText(activity));
        for (String name : new String[]{"AuthenticationModule", "MyChartNavigationModule", "SplashScreenModule"}) {
            assertEquals(name, instanceManager().getNativeModule(name).getName());
        }
    }

    @Test
    public void routeRuleBranches() {
        Context context = RuntimeEnvironment.getApplication();
        // An INITIAL_ROUTE_NAME extra replaces the computed route.
        assertTrue(screenText(launch(new Intent().putExtra("INITIAL_ROUTE_NAME", "LocationsScreen")))
                .contains("initialRouteName: LocationsScreen"));

        ContentValues values = new ContentValues();
        values.put("key", "shouldDisplayWelcomeScreenAtLaunch");
        values.put("value", "yes");
        // The flag is written straight into React Native's AsyncStorage table,
        // catalystLocalStorage, where the activity reads it at start.
        ReactDatabaseSupplier.getInstance(context).getWritableDatabase().insert("catalystLocalStorage", null, values);
        // Only the text "true" counts as set, so "yes" still leads to WelcomeScreen.
        assertTrue(screenText(launch(new Intent())).contains("initialRouteName: WelcomeScreen"));

        values.put("value", "true");
        // The row for this key already exists, so replace overwrites its value instead of
        // inserting a second row.
        ReactDatabaseSupplier.getInstance(context).getWritableDatabase()
                .replace("catalystLocalStorage", null, values);
        assertTrue(screenText(launch(new Intent())).contains("initialRouteName: LoginScreen"));
    }

    @Test
    public void quickLoginFlagStartsOnLoginScreen() {
        // commit writes synchronously, so the preference is in place before the activity reads it
        // during launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(WPAPIAuthentication.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(WPAPIAuthentication.KEY_BIOMETRIC_ENABLED, true).commit();

        String text = screenText(launch(new Intent()));

        assertTrue(text.contains("initialRouteName: LoginScreen"));
        assertTrue(text.contains("isBiometricsEnabled: true"));
    }

    @Test
    public void splashShowsOnExtraAndFollowsTheModule() {
        // The SHOW_SPLASH extra makes the activity show the splash dialog while it starts.
        MainActivity activity = launch(new Intent().putExtra("SHOW_SPLASH", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("org.pelrovel.patient:style/SplashDialogTheme",
                activity.getResources().getResourceName(2131886413));

        SplashScreenModule splash = (SplashScreenModule) instanceManager().getNativeModule("SplashScreenModule");
        // hide and show take effect only after the main looper is idled, which is why each call is
        // followed by idle.
        splash.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        splash.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // shown twice, one hide still closes it
        splash.show();
        splash.hide();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown so far is checked, not just the latest, so no earlier splash may stay
        // open.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void deepLinksRouteToMainActivity() {
        Application application = RuntimeEnvironment.getApplication();
        // The same path with a supportswaittimes query leads to a different screen than the path
        // alone.
        String[][] routes = {
                {"epichttp://favorites", "FavoritesScreen"},
                {"epichttp://find-a-doctor", "ProvidersScreen"},
                {"epichttp://find-a-location", "LocationsScreen"},
                {"epichttp://find-a-location?supportswaittimes=true", "AcuteUrgentCareScreen"}};
        for (String[] route : routes) {
            assertTrue(WPAPIDeepLinkManager.openDeepLink(route[0]));
            Intent started = shadowOf(application).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(route[1], started.getStringExtra("INITIAL_ROUTE_NAME"));
            // The default passed here is true, so the assertion holds only when the intent
            // explicitly carries SHOW_SPLASH set to false.
            assertFalse(started.getBooleanExtra("SHOW_SPLASH", true));
            // The flags must be exactly NEW_TASK, with no other flag.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        }

        // A trailing slash is not matched, so openDeepLink returns false and starts nothing.
        assertFalse(WPAPIDeepLinkManager.openDeepLink("epichttp://favorites/"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void userActivityResetsIdleTimer() {
        MainActivity activity = launch(new Intent());
        // The counter is read relatively because its value may carry over from earlier tests.
        int before = WPAPIIdleTimer.getResetCount();

        // A single ACTION_DOWN touch counts as one reset.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(before + 1, WPAPIIdleTimer.getResetCount());

        // Android does not dispatch accessibility events while the AccessibilityManager is
        // disabled, so it is enabled first.
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        activity.findViewById(android.R.id.content).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        assertEquals(before + 2, WPAPIIdleTimer.getResetCount());
    }

    @Test
    public void pushServiceIsDeclaredAndCreatable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getServiceInfo throws NameNotFoundException when the manifest does not declare the
        // service.
        assertNotNull(context.getPackageManager().getServiceInfo(
                new android.content.ComponentName(context, PushNotificationInterceptorService.class), 0));
        ServiceController<PushNotificationInterceptorService> service =
                Robolectric.buildService(PushNotificationInterceptorService.class).create();
        assertNotNull(service.get());
    }

    @Test
    public void locationStateFollowsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS and passive are turned on and network is turned off, so each availability check has
        // its own expected answer.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);

        LocationState state = LocationState.with(context);

        assertTrue(state.isGpsAvailable());
        assertFalse(state.isNetworkAvailable());
        assertTrue(state.isPassiveAvailable());
        assertTrue(state.locationServicesEnabled());
        // The state object was created before this change and is still expected to see it, so
        // locationServicesEnabled reads the settings on every call.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(state.locationServicesEnabled());
    }
}
