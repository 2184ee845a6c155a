/*
 * Starts React Native and the MyChart library when the process starts. reactNativeHost builds the
 * package list from three sources: autolinked packages, the app's NativeModulesPackage, and a
 * unimodules adapter over ModulePackageList. onCreate loads native libraries and then initializes
 * the MyChart library, making MainActivity the idle-timeout target. It also installs a deep-link
 * listener that relaunches MainActivity on a route chosen from four exact URLs. Any exception
 * during library setup is caught and printed, so the app still starts without those hooks.
 */
package org.pelrovel.patient;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;

import java.util.Arrays;
import java.util.List;

import org.pelrovel.patient.packages.ModulePackageList;
import org.pelrovel.patient.nativemodules.NativeModulesPackage;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Built once at field initialization from the packages ModulePackageList returns; the adapter
     * below wraps this same provider.
     */
    private final ReactModuleRegistryProvider moduleRegistryProvider =
            new ReactModuleRegistryProvider(new ModulePackageList().getPackages(), null);
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {

        @Override
        protected List<ReactPackage> getPackages() {

            // Order is autolinked packages, then the app's own native modules, then the unimodules
            // adapter.
            List<ReactPackage> packages = new PackageList(this).getPackages();
            packages.add(new NativeModulesPackage());
            packages.addAll(Arrays.<ReactPackage>asList(
                    new ModuleRegistryAdapter(moduleRegistryProvider)
            ));
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the JavaScript bundle is loaded from the app's packaged
            // assets and no dev menu is available.
            return false;
        }
    };
    private final BroadcastReceiver deepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private static void setupReactInstance(Context context,
                                           ReactInstanceManager reactInstanceManager) {
    }

    private void registerDeepLinkReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // LocalBroadcastManager only delivers broadcasts sent inside this process with this exact
        // action string.
        lbm.registerReceiver(deepLinkReceiver, new IntentFilter("LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY"));
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return this.reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Native libraries must be loaded before the React instance manager is requested on the
        // next line.
        SoLoader.init(this, false);
        // getReactInstanceManager creates the manager on first use, so it exists from process
        // start.
        setupReactInstance(this, getReactNativeHost().getReactInstanceManager());

        try {
            // The library must be initialized before getMyChartLibrary or any listener
            // registration below.
            WPAPIMyChartLibrary.initializeMyChartLibrary(this);
            // When the library's idle timeout fires, it returns the user to MainActivity.
            WPAPIMyChartLibrary.getMyChartLibrary().setIdleTimeoutActivityClass(MainActivity.class);

            WPAPIDeepLinkManager.setDeepLinkActionListener(deepLinkParameters -> {
                // The URL is read from the "url" entry of the parameters the library passes in.
                String deepLink = deepLinkParameters.get("url");
                Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                // Deep-link launches never show the loading dialog.
                launchIntent.putExtra("SHOW_SPLASH", false);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                switch (deepLink) {
                    case "epichttp://favorites":
                        launchIntent.putExtra("INITIAL_ROUTE_NAME", "FavoritesScreen");
                        startActivity(launchIntent);
                        return true;

                    case "epichttp://find-a-doctor":
                        launchIntent.putExtra("INITIAL_ROUTE_NAME", "ProvidersScreen");
                        startActivity(launchIntent);
                        return true;

                    case "epichttp://find-a-location":
                        launchIntent.putExtra("INITIAL_ROUTE_NAME", "LocationsScreen");
                        startActivity(launchIntent);
                        return true;

                    case "epichttp://find-a-location?supportswaittimes=true":
                        launchIntent.putExtra("INITIAL_ROUTE_NAME", "AcuteUrgentCareScreen");
                        startActivity(launchIntent);
                        return true;

                    default:
                        // Any other URL returns false and no activity is started.
                        return false;
                }

            });

            registerDeepLinkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
