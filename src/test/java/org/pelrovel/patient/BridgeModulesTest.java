/*
 * Drives the AuthenticationModule and MyChartNavigationModule that MainActivity's React instance
 * exposes. The tests check what each call resolves its Promise with and which activities it
 * starts. A login call starts SignInActivity for a result. signIn runs that activity and feeds its
 * result back, after which the module resolves the promise with a map of resultCode and
 * errorMessage. In quickLogin the order matters, because a stored passcode, the biometric flag and
 * an earlier password login change the codes that later calls get.
 */
package org.pelrovel.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication.WPLoginResult;
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.standin.ScreenActivity;
import epic.mychart.android.library.standin.SignInActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrovel.patient.nativemodules.AuthenticationModule;
import org.pelrovel.patient.nativemodules.MyChartNavigationModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AuthenticationModule auth;
    private MyChartNavigationModule navigation;

    @Before
    public void startApp() {
        // The user and the stored deep link are static, so they are reset before every test.
        WPAPIUserManager.setUser(null);
        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        auth = (AuthenticationModule) AppStartTest.instanceManager().getNativeModule("AuthenticationModule");
        navigation = (MyChartNavigationModule) AppStartTest.instanceManager().getNativeModule("MyChartNavigationModule");
    }

    /** Runs the sign-in activity that a login call started and hands its result back. */
    private Map<String, Object> signIn(Promise promise) {
        ShadowActivity shadow = shadowOf(activity);
        // Taking the request from the for-result queue gives signIn the intent the module built.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The same start is popped from the plain started-activity queue, so later checks on
        // started activities do not see it.
        shadow.getNextStartedActivity();
        // The result is read right after create, so the sign-in activity is expected to settle its
        // result during onCreate.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return ((ReadableMap) promise.getValue()).toHashMap();
    }

    /**
     * The map has the same shape as the promise's value, so one equality check covers both fields.
     */
    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("resultCode", code);
        map.put("errorMessage", message);
        return map;
    }

    /** JS takes one answer a call: a second resolve fails the test. */
    private Object call(java.util.function.Consumer<Promise> method) {
        Promise promise = new Promise() {
            @Override
            public void resolve(Object value) {
                // A second resolve fails the test here instead of silently replacing the first
                // answer.
                assertFalse("resolved twice", isResolved());
                super.resolve(value);
            }
        };
        method.accept(promise);
        return promise.getValue();
    }

    @Test
    public void passwordLogin() {
        Promise promise = new Promise();
        auth.login("jdoe", "correct-horse", promise);
        // A correct password resolves with code 1 and an empty message.
        assertEquals(result(1, ""), signIn(promise));

        promise = new Promise();
        auth.login("jdoe", "wrong", promise);
        assertEquals(result(0, WPLoginResult.FAILED.getErrorMessage(activity)), signIn(promise));

        promise = new Promise();
        auth.login("jdoe", "correct-horse", promise);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // WP_RESULT_CONTINUE_LOGIN leaves the promise pending. The later cancel, which carries no
        // data, resolves it with -1.
        shadowOf(activity).receiveResult(request, WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN, null);
        assertFalse(promise.isResolved());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(-1, ((ReadableMap) promise.getValue()).getInt("resultCode"));
    }

    @Test
    public void loginWithoutActivityRetriesThenAnswersMinusThree() {
        // Pausing leaves no resumed activity to start the sign-in from. The module is expected to
        // retry on the main looper and give up at exactly 200 ms: it is still pending at 199 ms
        // and resolved with -3 one millisecond later.
        controller.pause();
        Promise promise = new Promise();
        auth.login("jdoe", "correct-horse", promise);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(promise.isResolved());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(result(-3, ""), ((ReadableMap) promise.getValue()).toHashMap());
    }

    @Test
    public void everyLoginResultReachesJsAsItsNumber() {
        // The codes are indexed by ordinal, so the array must follow the order and count of
        // WPLoginResult's constants.
        int[] codes = {-1, 0, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
        for (WPLoginResult loginResult : WPLoginResult.values()) {
            Promise promise = new Promise();
            // Setting the static handler's promise directly bypasses the login call, so each
            // result can be fed in alone.
            MainActivity.loginResultHandler.promise = promise;
            Intent data = new Intent().putExtra(SignInActivity.EXTRA_RESULT, loginResult.name());
            // When the data carries EXTRA_RESULT, that name decides the code, even though the
            // result code is RESULT_CANCELED.
            activity.onActivityResult(AuthenticationModule.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, data);
            assertEquals(loginResult.name(), result(codes[loginResult.ordinal()], loginResult.getErrorMessage(activity)),
                    ((WritableMap) promise.getValue()).toHashMap());
        }
    }

    @Test
    public void quickLogin() {
        Promise promise = new Promise();
        auth.loginWithPasscode("1234", promise);
        // With no passcode stored, the passcode login answers 24, and isPasscodeEnabled reports
        // false.
        assertEquals(24, signIn(promise).get("resultCode"));
        assertEquals(false, call(auth::isPasscodeEnabled));

        activity.getSharedPreferences(WPAPIAuthentication.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(WPAPIAuthentication.KEY_PASSCODE, "1234")
                .putBoolean(WPAPIAuthentication.KEY_BIOMETRIC_ENABLED, true).commit();
        promise = new Promise();
        auth.loginWithPasscode("9999", promise);
        // A stored passcode with a wrong entry answers 5.
        assertEquals(5, signIn(promise).get("resultCode"));
        promise = new Promise();
        auth.loginWithPasscode("1234", promise);
        // A correct passcode is still refused with 18 until a password login has happened.
        assertEquals(result(18, "Sign in with your password again."), signIn(promise));
        promise = new Promise();
        auth.login("jdoe", "correct-horse", promise);
        signIn(promise);
        // After a password login and a logout, the same passcode signs in with 1 and the user id
        // becomes available.
        auth.logout();
        promise = new Promise();
        auth.loginWithPasscode("1234", promise);
        assertEquals(1, signIn(promise).get("resultCode"));
        assertEquals("WP-1001", call(auth::getUserId));
        promise = new Promise();
        auth.loginWithBiometrics(promise);
        // The biometric login starts the sign-in only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, signIn(promise).get("resultCode"));

        assertEquals(true, call(auth::isPasscodeEnabled));
        assertEquals(true, call(auth::isBiometricsEnabled));
        // The answers are also expected to show up in MainActivity's static flags.
        assertTrue(MainActivity.passcodeEnabled && MainActivity.biometricsEnabled);
        assertEquals(false, call(auth::isFaceIDSupported));
    }

    @Test
    public void sessionAndAuthenticatedUrl() {
        assertEquals(false, call(auth::isLoggedIn));
        assertNull(call(auth::getUserId));
        Map<String, Object> details = new HashMap<>();
        details.put("id", "5");
        details.put("n", 3);
        // Before login, no URL can be built, so the promise resolves with null.
        assertNull(call(p -> auth.createAuthenticatedUrl("query", new ReadableMap(details), p)));

        Promise promise = new Promise();
        auth.login("jdoe", "correct-horse", promise);
        signIn(promise);
        assertEquals(true, call(auth::isLoggedIn));
        assertEquals("WP-1001", call(auth::getUserId));
        auth.setInterconnectUrl("http://localhost:9/Portal");
        // The URL is the interconnect URL, then the path, then a query. Only the string entry id=5
        // appears; the int entry n is left out.
        assertEquals("http://localhost:9/Portal/query?id=5",
                call(p -> auth.createAuthenticatedUrl("query", new ReadableMap(details), p)));

        auth.logout();
        assertEquals(false, call(auth::isLoggedIn));
    }

    @Test
    public void preLoginScreensAndBack() {
        Runnable[] calls = {navigation::navigateToRecoverPassword, navigation::navigateToRecoverUsername,
                navigation::navigateToResetPasswordControllerOnMaxPasswordAttemptsExceeded, navigation::navigateToSignUp};
        String[] screens = {"RecoverPassword", "RecoverUsername", "ResetPassword", "SignUp"};
        for (int i = 0; i < calls.length; i++) {
            // Each call starts a screen named by EXTRA_SCREEN, and its flags must be exactly
            // NEW_TASK.
            calls[i].run();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i], started.getStringExtra(ScreenActivity.EXTRA_SCREEN));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        }

        // Back navigation finishes MainActivity itself.
        navigation.nativeBackNavigation();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homepageWithBillingOnTop() {
        // Before login the call resolves false and starts nothing.
        assertEquals(false, call(navigation::tryNavigateToHomepage));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Promise promise = new Promise();
        auth.login("jdoe", "correct-horse", promise);
        signIn(promise);
        auth.setDeepLink("epichttp://messages/inbox");
        // A deep link that is not for billing starts only the homepage, with flags that clear the
        // task and skip the animation, and the link stays stored.
        assertEquals(true, call(navigation::tryNavigateToHomepage));
        Intent homepage = shadowOf(activity).getNextStartedActivity();
        assertEquals("Homepage", homepage.getStringExtra(ScreenActivity.EXTRA_SCREEN));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                homepage.getFlags());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(WPAPIDeepLinkManager.hasEpicMyChartDeepLink());

        auth.setDeepLink("epichttp://billing/summary");
        // A billing deep link also starts a screen named by the link, and this consumes the stored
        // link.
        call(navigation::tryNavigateToHomepage);
        assertEquals("epichttp://billing/summary",
                shadowOf(activity).getNextStartedActivity().getStringExtra(ScreenActivity.EXTRA_SCREEN));
        assertEquals("Homepage", shadowOf(activity).getNextStartedActivity().getStringExtra(ScreenActivity.EXTRA_SCREEN));
        assertFalse(WPAPIDeepLinkManager.hasEpicMyChartDeepLink());
    }
}
