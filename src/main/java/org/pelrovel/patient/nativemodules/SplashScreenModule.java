/*
 * Lets JavaScript show or hide the loading dialog on the current activity through
 * LoadingDialogManager. This is the same dialog MainActivity shows when launched with SHOW_SPLASH.
 */
package org.pelrovel.patient.nativemodules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SplashScreenModule extends ReactContextBaseJavaModule {
    SplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void hide() {
        // Dismisses the loading dialog for whichever activity is current at the time of the call.
        LoadingDialogManager.dismissDialog(getCurrentActivity());
    }

    @ReactMethod
    public void show() {
        LoadingDialogManager.showDialog(getCurrentActivity());
    }

    @Override
    public String getName() {
        return "SplashScreenModule";
    }
}
