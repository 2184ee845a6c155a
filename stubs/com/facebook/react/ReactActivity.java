// Stand-in for React Native's ReactActivity: an AppCompatActivity that hands its lifecycle to the
// ReactActivityDelegate.
package com.facebook.react;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
    private ReactActivityDelegate delegate;

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    /**
     * Destroy and back presses never reach the delegate here, unlike React Native's activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }
}
