// Stand-in for React Native's ReactInstanceManager: makes the context, asks every package for its
// native modules, tracks the current activity and finds a module by name as JS does.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();

    /**
     * Modules are made at once in this constructor; React Native makes them when it creates the
     * context in the background.
     */
    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
    }

    public NativeModule getNativeModule(String name) {
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public void onHostResume(Activity activity) {
        reactContext.setCurrentActivity(activity);
    }

    public void onHostPause(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) {
            reactContext.setCurrentActivity(null);
        }
    }
}
