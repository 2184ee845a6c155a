/*
 * Gives the React Native host a new list of three bridge modules on each call, all built on the
 * React context passed in. The list comes from Arrays.asList, so it is fixed-size and can't be
 * added to.
 */
package org.pelrovel.patient.nativemodules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the app's own bridge modules to the React Native host.
 */
public class NativeModulesPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new AuthenticationModule(reactContext),
                new MyChartNavigationModule(reactContext),
                new SplashScreenModule(reactContext));
    }
}
