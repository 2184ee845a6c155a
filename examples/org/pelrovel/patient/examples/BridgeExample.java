/*
 * Runs native modules the way the JS side would, inside a Robolectric JUnit test. run() builds
 * MainActivity once. For each call it looks the module up by name in the React instance manager,
 * picks the method with find() and fills the parameters from the call's words, then invokes it. It
 * then drains the main looper and lets runSignIn() finish any sign-in it started. Each call gets a
 * fresh Promise, but the activity and its queue of started intents carry over, so calls run in
 * order and see what earlier calls left behind.
 */
package org.pelrovel.patient.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import epic.mychart.android.library.standin.ScreenActivity;
import epic.mychart.android.library.standin.SignInActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrovel.patient.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the JS side: starts the app, then for each call in -Dcalls ("Module.method arg arg; ...",
 * a map argument written as JSON) finds the module by its name, calls the method, and prints what
 * the promise resolves and which screen opens. The sign-in activity a login starts is run as the
 * system would, and its result handed back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {
    @Test
    public void run() throws Exception {
        // Built once and reused for every call, so a login or a finishing activity left by one
        // call is still in effect for the next.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String call : System.getProperty("calls", "AuthenticationModule.isLoggedIn").split(";")) {
            // Words are split on runs of spaces: the first is Module.method and the rest are
            // arguments by position. With the default "AuthenticationModule.isLoggedIn" there are
            // no arguments.
            String[] words = call.trim().split(" +");
            String[] name = words[0].split("\\.");
            NativeModule module = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                    .getReactInstanceManager().getNativeModule(name[0]);
            Promise promise = new Promise();
            List<Object> args = new ArrayList<>();
            Method method = find(module, name[1]);
            for (Class<?> type : method.getParameterTypes()) {
                // The word index follows the parameter index, so the Promise slot also uses up a
                // position. For (Promise, String) and "M.m x y", the String gets "y". A missing
                // word becomes null.
                String word = args.size() + 1 < words.length ? words[args.size() + 1] : null;
                // A ReadableMap parameter is parsed from JSON by Gson into a Map and then wrapped.
                // Any other type gets the raw word.
                args.add(type == Promise.class ? promise
                        : type == ReadableMap.class ? new ReadableMap(new Gson().fromJson(word, Map.class)) : word);
            }
            method.invoke(module, args.toArray());
            // Runs work the call posted to the main thread, so a promise resolved there is settled
            // before it is read below.
            shadowOf(Looper.getMainLooper()).idle();
            // Called after idling, so a sign-in start posted by the call has already been
            // recorded.
            runSignIn(activity);
            System.out.println(call.trim() + " -> " + (promise.isResolved() ? promise.getValue() : "(no value)"));
            // Drains every screen started since the previous call. The sign-in start was already
            // removed by runSignIn().
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("   opens screen: " + started.getStringExtra(ScreenActivity.EXTRA_SCREEN));
            }
            if (activity.isFinishing()) {
                System.out.println("   MainActivity finishes");
            }
        }
    }

    private static Method find(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + name);
    }

    /**
     * Acts only when the newest for-result request targets SignInActivity. It removes the matching
     * plain start so run() does not print it, creates the sign-in activity from the same intent,
     * and passes its result code and intent back to MainActivity. A for-result request for any
     * other class is taken off the queue and not handed back.
     */
    private static void runSignIn(MainActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request != null && request.intent.getComponent().getClassName().equals(SignInActivity.class.getName())) {
            shadow.getNextStartedActivity();
            Activity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).create().get();
            shadow.receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        }
    }
}
