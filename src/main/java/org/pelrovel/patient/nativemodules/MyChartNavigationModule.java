/*
 * Lets JavaScript open MyChart library screens from the current activity. The four navigate
 * methods each build a library intent, add NEW_TASK and start it. tryNavigateToHomepage resolves
 * false when nobody is logged in. Otherwise it opens the homepage in a cleared task when access is
 * allowed. If a stored deep link's feature is "billing", it consumes that link and opens the
 * billing summary on top. The promise resolves true only when the homepage was started.
 */
package org.pelrovel.patient.nativemodules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.prelogin.WPAPIPrelogin;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.api.shared.WPAPIPersonManager;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.api.user.WPAPIUserManager;

import java.util.Map;

public class MyChartNavigationModule extends ReactContextBaseJavaModule {
    MyChartNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void nativeBackNavigation() {
        // Finishes whichever activity is current, for example MainActivity while the React screens
        // are showing.
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void navigateToRecoverPassword() {
        Activity activity = getCurrentActivity();
        Intent intent = WPAPIPrelogin.makeRecoverPasswordIntent(activity);
        // NEW_TASK is added to every library intent these navigate methods start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void navigateToRecoverUsername() {
        Activity activity = getCurrentActivity();
        Intent intent = WPAPIPrelogin.makeRecoverUsernameIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void navigateToResetPasswordControllerOnMaxPasswordAttemptsExceeded() {
        Activity activity = getCurrentActivity();
        Intent intent = WPAPIPrelogin.makeResetPasswordOnMaxPasswordAttemptsExceededIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void navigateToSignUp() {
        Activity activity = getCurrentActivity();
        Intent intent = WPAPIPrelogin.makeSignUpIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void tryNavigateToHomepage(final Promise promise) {
        // Stays false unless the homepage is actually started below.
        boolean responseValue = false;

        if (!WPAPIUserManager.isLoggedIn()) {
            promise.resolve(responseValue);
            return;
        }

        Activity callerActivity = getCurrentActivity();
        boolean showBillingOnTop = false;

        if (WPAPIDeepLinkManager.hasEpicMyChartDeepLink()) {
            Map<String, String> deepLinkInfo = WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo();
            String linkFeature = deepLinkInfo.get("feature");
            // Case-insensitive, so "Billing" also matches. Only a billing link is cleared; any
            // other stored deep link is left in place.
            if (linkFeature.equalsIgnoreCase("billing")) {
                showBillingOnTop = true;
                WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
            }
        }

        WPAccessResult accessResult = WPAPIHomepage.accessResultForHomepage();
        if (accessResult == WPAccessResult.ACCESS_ALLOWED) {
            Intent intent = WPAPIHomepage.makeHomepageIntent(callerActivity);
            // CLEAR_TASK together with NEW_TASK removes the task's existing activities,
            // MainActivity included, so Back does not return to the React screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            callerActivity.startActivity(intent);

            responseValue = true;
        }

        // Billing is opened whenever billing access is allowed, even if homepage access was
        // refused above.
        if (showBillingOnTop) {
            String billingActivityId = "epichttp://billing/summary";
            WPAccessResult billingAccessResult = WPAPIActivity.accessResultForActivity(billingActivityId,
                    WPAPIPersonManager.getCurrentPerson());
            if (billingAccessResult == WPAccessResult.ACCESS_ALLOWED) {
                // Started after the homepage so it sits on top of it.
                callerActivity.startActivity(WPAPIActivity.makeIntentForActivity(billingActivityId, callerActivity));
            }
        }

        promise.resolve(responseValue);
    }

    @Override
    public String getName() {
        return "MyChartNavigationModule";
    }
}
