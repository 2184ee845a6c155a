/*
 * Turns the activity result of the login screen into a map that settles a React Native promise
 * held by whoever started the login. The caller sets promise before the result arrives.
 * onActivityResult ignores the call when promise is null or the request code is not
 * AuthenticationModule.LOGIN_REQUEST_CODE. A success resolves with resultCode 1, and a
 * continue-login result returns without settling. Every other result is read from the intent as a
 * WPLoginResult, whose case picks a numeric code and a localized error text. The promise is only
 * ever resolved, never rejected, so failures reach JavaScript as ordinary values.
 */
package org.pelrovel.patient.nativemodules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;

/**
 * Holds the pending promise from the start of a login until its activity result.
 */
public class EpicLoginResultHandler {

    /**
     * Set by the caller before the login activity starts and read on each matching result; while
     * it is null, results are dropped with no effect.
     */
    public Promise promise;

    /**
     * Builds the payload that every outcome sends back, pairing resultCode with errorMessage; for
     * example, a MAX_ATTEMPTS_EXCEEDED result becomes createResultMap(3, errText).
     */
    public static WritableMap createResultMap(int status, String message) {
        WritableMap map = Arguments.createMap();
        map.putString("errorMessage", message);
        map.putInt("resultCode", status);
        return map;
    }

    /**
     * activity supplies the context used to localize the error text, and data is the result intent
     * that the login result is parsed from.
     */
    public void onActivityResult(int requestCode, int resultCode, Activity activity, Intent data) {
        // Without a pending promise there is nobody to notify, so the result is discarded before
        // any parsing.
        if (promise == null) {
            return;
        }

        switch (requestCode) {
            // Only results for the login request code are handled. Other request codes are left for
            // their own handlers.
            case AuthenticationModule.LOGIN_REQUEST_CODE:
                break;
            default:
                return;
        }

        // A continue-login result means the flow has not finished, so the promise stays pending
        // for a later result.
        if (resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
            return;
        } else if (resultCode == Activity.RESULT_OK) {
            // The user has logged in successfully.
            promise.resolve(createResultMap(1, ""));
        } else {
            // Any result code other than continue-login or RESULT_OK lands here, cancel included,
            // and the actual reason comes from the intent rather than from resultCode.
            WPAPIAuthentication.WPLoginResult result = WPAPIAuthentication.getLoginResult(data);
            // The message is fetched once before the switch, so every branch sends the same text
            // and only the numeric code differs.
            String errText = result.getErrorMessage(activity);
            // The login task did not complete successfully. Check WPAPIAuthentication.WPLoginResult for the reason why.
            switch (result) {
                // Each case maps one reason to a fixed code; for example, a user cancel resolves
                // with -1 and PASSWORD_EXPIRED resolves with 2.
                case USER_CANCELED:
                    promise.resolve(createResultMap(-1, errText));
                    break;
                case FAILED:
                    promise.resolve(createResultMap(0, errText));
                    break;
                case PASSWORD_EXPIRED:
                    promise.resolve(createResultMap(2, errText));
                    break;
                case MAX_ATTEMPTS_EXCEEDED:
                    promise.resolve(createResultMap(3, errText));
                    break;
                case APP_VERSION_TOO_LOW:
                    promise.resolve(createResultMap(4, errText));
                    break;
                case SECONDARY_LOGIN_WRONG_PASSCODE:
                    promise.resolve(createResultMap(5, errText));
                    break;
                case SECONDARY_LOGIN_BIOMETRIC_FAILED:
                    promise.resolve(createResultMap(6, errText));
                    break;
                case MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD:
                    promise.resolve(createResultMap(8, errText));
                    break;
                case MAX_ATTEMPTS_EXCEEDED_CANNOT_RESET_PASSWORD:
                    promise.resolve(createResultMap(9, errText));
                    break;
                case INCORRECT_PASSWORD_CANNOT_RESET_PASSWORD:
                    promise.resolve(createResultMap(10, errText));
                    break;
                case ACCOUNT_INACTIVE:
                    promise.resolve(createResultMap(11, errText));
                    break;
                case ACCOUNT_DELETED:
                    promise.resolve(createResultMap(12, errText));
                    break;
                case ACCOUNT_EXPIRED:
                    promise.resolve(createResultMap(13, errText));
                    break;
                case PROXY_ONLY:
                    promise.resolve(createResultMap(14, errText));
                    break;
                case SERVER_ERROR:
                    promise.resolve(createResultMap(15, errText));
                    break;
                case READ_ONLY_SERVER:
                    promise.resolve(createResultMap(16, errText));
                    break;
                case SECURITY_EXCEPTION:
                    promise.resolve(createResultMap(17, errText));
                    break;
                case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                    promise.resolve(createResultMap(18, errText));
                    break;
                case SECONDARY_LOGIN_PASSWORD_CHANGE:
                    promise.resolve(createResultMap(19, errText));
                    break;
                case NO_PATIENT_ACCESS:
                    promise.resolve(createResultMap(20, errText));
                    break;
                case PATIENTS_LOAD_FAILED:
                    promise.resolve(createResultMap(21, errText));
                    break;
                case TERMS_CONDITIONS_LOAD_FAILED:
                    promise.resolve(createResultMap(22, errText));
                    break;
                case TERMS_CONDITIONS_DECLINED:
                    promise.resolve(createResultMap(23, errText));
                    break;
                case SECONDARY_LOGIN_PASSCODE_NOT_SET:
                    promise.resolve(createResultMap(24, errText));
                    break;
                case SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE:
                    promise.resolve(createResultMap(25, errText));
                    break;
                case SECONDARY_LOGIN_PASSWORD_EXPIRED:
                    promise.resolve(createResultMap(26, errText));
                    break;
                case SERVER_OVERLOAD:
                    promise.resolve(createResultMap(27, errText));
                    break;
                // Any enum constant not listed above falls back to -2, so the caller still gets a
                // resolved map carrying the message.
                default:
                    promise.resolve(createResultMap(-2, errText));
                    break;
            }
        }
    }
}
