/*
 * Exposes MyChart authentication and user queries to JavaScript as a native module. The three
 * login methods share one pattern: take the current activity as MainActivity, store the promise on
 * MainActivity.loginResultHandler, and start a library login with request code 9876. The promise
 * is resolved later by MainActivity.onActivityResult through that handler, not by this module. If
 * no activity is present, a login retries once after 200 ms and resolves with code -3 if there is
 * still none. The biometric and passcode queries refresh MainActivity's shared static flags.
 */
package org.pelrovel.patient.nativemodules;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.prelogin.WPAPIServer;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.api.webview.WPAPIWebViewManager;

import java.util.HashMap;
import java.util.Map;

import org.pelrovel.patient.MainActivity;

public class AuthenticationModule extends ReactContextBaseJavaModule {

    /**
     * Request code passed to every login call; the outcome arrives through
     * MainActivity.onActivityResult.
     */
    public static final int LOGIN_REQUEST_CODE = 9876;

    AuthenticationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Copies only string-valued entries and silently drops the rest. For example, {a: "x", b: 2}
     * becomes {a=x}, and an empty map gives an empty map.
     */
    private static Map<String, String> getMap(ReadableMap details) {
        Map<String, String> dict = new HashMap<>();
        ReadableMapKeySetIterator iterator = details.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = details.getType(key);
            // No default branch, so numbers, booleans, nulls, arrays and nested maps are all
            // skipped.
            switch (type) {
                case String:
                    dict.put(key, details.getString(key));
                    break;
            }
        }
        return dict;
    }

    @ReactMethod
    public void createAuthenticatedUrl(String query, ReadableMap queryDetails, final Promise promise) {
        WPAPIWebViewManager.startJumpTokenLaunchLock();
        WPAPIWebViewManager.createCustomMyChartUrlForMode(getCurrentActivity(), query, getMap(queryDetails),
                new WPAPIWebViewManager.IWPCreateMyChartUrlCallback() {
                    @Override
                    public void onUrlCreated(WPAPIWebViewManager.IWPMyChartUrlResponse response) {
                        // Resolves with the URL produced by the library callback, which may run
                        // after this method has returned.
                        promise.resolve(response.getMyChartUrl());
                    }

                    @Override
                    public void onUrlCreationFailed(WPError error) {
                        // A failure resolves with null instead of rejecting, so JavaScript must
                        // test the result for null.
                        promise.resolve(null);
                    }
                });
    }

    @ReactMethod
    public void getUserId(Promise promise) {
        IWPPerson currentUser = WPAPIUserManager.getUser();
        if (currentUser == null) {
            // Null means no user is currently known to the library.
            promise.resolve(null);
        } else {
            promise.resolve(currentUser.getAccountId());
        }
    }

    @ReactMethod
    public void isBiometricsEnabled(Promise promise) {
        // Without a current activity, the last known state is returned.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(MainActivity.biometricsEnabled);
        } else {
            // Writes the shared static so the fallback branch above reports this latest value.
            MainActivity.biometricsEnabled = WPAPIAuthentication.isBiometricEnabled(activity);
            promise.resolve(MainActivity.biometricsEnabled);
        }
    }

    @ReactMethod
    public void isFaceIDSupported(Promise promise) {
        // Always false on this platform.
        promise.resolve(false);
    }

    @ReactMethod
    public void isLoggedIn(Promise promise) {
        promise.resolve(WPAPIUserManager.isLoggedIn());
    }

    @ReactMethod
    public void isPasscodeEnabled(Promise promise) {
        // Without a current activity, the last known state is returned.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(MainActivity.passcodeEnabled);
        } else {
            // Writes the shared static so the fallback branch above reports this latest value.
            MainActivity.passcodeEnabled = WPAPIAuthentication.isPasscodeEnabled(activity);
            promise.resolve(MainActivity.passcodeEnabled);
        }
    }

    @ReactMethod
    public void login(String username, String password, Promise promise) {
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            // No current activity yet: try once more after a short delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getCurrentActivity();
                    if (activity == null) {
                        // With no activity after the retry, no login is started and the promise is
                        // resolved here with code -3 and an empty string.
                        promise.resolve(EpicLoginResultHandler.createResultMap(-3, ""));
                    } else {
                        // The promise is stored before the login starts so the handler can resolve
                        // it. A second login call overwrites any promise still pending.
                        MainActivity.loginResultHandler.promise = promise;
                        WPAPIAuthentication.login(activity, username, password, LOGIN_REQUEST_CODE);
                    }
                }
            }, 200);
        } else {
            MainActivity.loginResultHandler.promise = promise;
            WPAPIAuthentication.login(activity, username, password, LOGIN_REQUEST_CODE);
        }
    }

    @ReactMethod
    public void loginWithBiometrics(Promise promise) {
        MainActivity mainActivity = (MainActivity) getCurrentActivity();
        if (mainActivity == null) {
            // No current activity yet: try once more after a short delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getCurrentActivity();
                    if (activity == null) {
                        promise.resolve(EpicLoginResultHandler.createResultMap(-3, ""));
                    } else {
                        MainActivity.loginResultHandler.promise = promise;
                        // Posted to the UI thread because React methods run on the native-modules
                        // thread.
                        activity.runOnUiThread(() -> WPAPIAuthentication.loginWithBiometric(activity, LOGIN_REQUEST_CODE));
                    }
                }
            }, 200);
        } else {
            MainActivity.loginResultHandler.promise = promise;
            // Posted to the UI thread because React methods run on the native-modules thread.
            mainActivity.runOnUiThread(() -> WPAPIAuthentication.loginWithBiometric(mainActivity, LOGIN_REQUEST_CODE));
        }
    }

    @ReactMethod
    public void loginWithPasscode(String passcode, Promise promise) {
        MainActivity mainActivity = (MainActivity) getCurrentActivity();
        if (mainActivity == null) {
            // No current activity yet: try once more after a short delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getCurrentActivity();
                    if (activity == null) {
                        promise.resolve(EpicLoginResultHandler.createResultMap(-3, ""));
                    } else {
                        MainActivity.loginResultHandler.promise = promise;
                        WPAPIAuthentication.loginWithPasscode(activity, passcode, LOGIN_REQUEST_CODE);
                    }
                }
            }, 200);
        } else {
            MainActivity.loginResultHandler.promise = promise;
            WPAPIAuthentication.loginWithPasscode(mainActivity, passcode, LOGIN_REQUEST_CODE);
        }
    }

    @ReactMethod
    public void logout() {
        // Takes no promise, so JavaScript gets no signal when logout finishes.
        WPAPIAuthentication.logout(getCurrentActivity());
    }

    @ReactMethod
    public void setDeepLink(String url) {
        // Stores the link that MyChartNavigationModule.tryNavigateToHomepage later checks for a
        // billing feature.
        WPAPIDeepLinkManager.setEpicMyChartDeepLink(url);
    }

    @ReactMethod
    public void setInterconnectUrl(String url) {
        WPAPIServer.setInterconnectTestingUrl(url);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this module.
        return "AuthenticationModule";
    }
}
