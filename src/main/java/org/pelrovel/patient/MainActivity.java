/*
 * Hosts the React Native "Patient" component and connects it to the MyChart library's login and
 * idle-timeout APIs. onCreate reads the launch intent, stores the biometric and passcode flags in
 * static fields, and chooses the initial route. Only then does it call super.onCreate, so the
 * launch options handed to JavaScript carry the final values. The static fields are shared with
 * AuthenticationModule, which refreshes the flags and parks a promise on loginResultHandler before
 * each login; login results come back through onActivityResult. Both user interaction and
 * accessibility events reset the library's idle timer.
 */
package org.pelrovel.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.reactnativecommunity.asyncstorage.AsyncLocalStorageUtil;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;

import org.pelrovel.patient.nativemodules.EpicLoginResultHandler;
import org.pelrovel.patient.nativemodules.LoadingDialogManager;

public class MainActivity extends ReactActivity implements WPAPIAuthentication.IWPOnLoginListener {

    /**
     * Static so native modules can read and overwrite it without an activity instance; first set
     * in onCreate.
     */
    public static boolean biometricsEnabled;
    /**
     * Replaced by a new handler on every onCreate; AuthenticationModule stores its pending promise
     * here before starting a login.
     */
    public static EpicLoginResultHandler loginResultHandler;
    public static boolean passcodeEnabled;
    /**
     * Null until onCreate fills it from the intent extra or from the welcome-screen decision
     * below.
     */
    private String initialRouteName = null;

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }

            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                // A null route is allowed here, but onCreate always sets one before the delegate
                // reads it.
                bundle.putString("initialRouteName", initialRouteName);
                bundle.putBoolean("isBiometricsEnabled", biometricsEnabled);
                bundle.putBoolean("isPasscodeEnabled", passcodeEnabled);
                return bundle;
            }
        };
    }

    @Override
    protected String getMainComponentName() {
        return "Patient";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the shared handler, whatever its request code; AuthenticationModule
        // starts its logins with request code 9876.
        loginResultHandler.onActivityResult(requestCode, resultCode, this, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checks whether the splash screen flag was passed and pulls out the initial route name.
        Intent intent = getIntent();
        initialRouteName = intent.getStringExtra("INITIAL_ROUTE_NAME");
        // Read before the route decision because either flag being on sends the user to the login
        // screen.
        biometricsEnabled = WPAPIAuthentication.isBiometricEnabled(this);
        passcodeEnabled = WPAPIAuthentication.isPasscodeEnabled(this);

        // The extra defaults to false, so launches without it show no loading dialog; deep-link
        // launches set it to false explicitly.
        if (intent.getBooleanExtra("SHOW_SPLASH", false)) {
            LoadingDialogManager.showDialog(this);
        }

        // Without a requested route, start on the login screen if the welcome screen flag is
        // stored or a quick login method is enabled, otherwise on the welcome screen.
        if (initialRouteName == null) {
            ReactDatabaseSupplier supplier = ReactDatabaseSupplier.getInstance(this);
            // Reads AsyncStorage's database synchronously, before the React app is started by
            // super.onCreate. Only the exact string "true" counts: a stored "true" gives
            // LoginScreen, while a missing value with both flags off gives WelcomeScreen.
            String stringValue = AsyncLocalStorageUtil.getItemImpl(supplier.getReadableDatabase(),
                    "shouldDisplayWelcomeScreenAtLaunch");
            // The database is closed straight after the single read.
            supplier.closeDatabase();
            if ("true".equals(stringValue) || biometricsEnabled || passcodeEnabled) {
                initialRouteName = "LoginScreen";
            } else {
                initialRouteName = "WelcomeScreen";
            }
        }

        // Must follow the route decision, since starting the React app here reads
        // getLaunchOptions.
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window == null) {
            return;
        }
        View rootView = window.getDecorView().getRootView();
        if (rootView == null) {
            return;
        }

        // Accessibility events from any descendant bubble up through this root, so screen-reader
        // navigation that produces no touch still resets the idle timer.
        rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                WPAPIIdleTimer.resetTimer();
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        loginResultHandler = new EpicLoginResultHandler();
    }

    @Override
    public Context getContext() {
        // Uses the interface's default implementation rather than supplying its own context.
        return WPAPIAuthentication.IWPOnLoginListener.super.getContext();
    }

    @Override
    public Fragment getFragment() {
        // No fragment is offered; the library gets this activity through getFragmentActivity
        // instead.
        return null;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs for every key, touch or trackball interaction, keeping the library's idle timeout
        // from firing while the user is active.
        WPAPIIdleTimer.resetTimer();
    }
}
