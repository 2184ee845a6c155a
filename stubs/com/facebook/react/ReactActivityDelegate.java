// Stand-in for React Native's ReactActivityDelegate: creates the root view, starts it with the
// main component and the launch options, and passes the activity's events to the instance manager.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    void onCreate() {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(getReactInstanceManager(), mainComponentName, getLaunchOptions());
        activity.setContentView(rootView);
    }

    void onResume() {
        getReactInstanceManager().onHostResume(activity);
    }

    void onPause() {
        getReactInstanceManager().onHostPause(activity);
    }
}
