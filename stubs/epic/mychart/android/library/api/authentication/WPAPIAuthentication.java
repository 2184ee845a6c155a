// Stand-in for the WPAPI library's sign-in (a sign-in service that can't be had here): the accounts
// are those of the stand-in's data file, quick-login flags and the passcode live in the stand-in's
// preferences, and every answer comes back through the activity result.
package epic.mychart.android.library.api.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.standin.SignInActivity;

public class WPAPIAuthentication {
    public static final int WP_RESULT_CONTINUE_LOGIN = Activity.RESULT_FIRST_USER + 100;
    public static final String PREFERENCES = "wpapi_stand_in";
    public static final String KEY_PASSCODE = "passcode";
    public static final String KEY_BIOMETRIC_ENABLED = "biometricEnabled";

    public interface IWPOnLoginListener {
        Fragment getFragment();

        FragmentActivity getFragmentActivity();

        default Context getContext() {
            return getFragment() != null ? getFragment().getContext() : getFragmentActivity();
        }
    }

    public enum WPLoginResult {
        USER_CANCELED("Sign-in was canceled."),
        FAILED("The username or password is incorrect."),
        PASSWORD_EXPIRED("Your password has expired."),
        MAX_ATTEMPTS_EXCEEDED("Too many sign-in attempts."),
        APP_VERSION_TOO_LOW("This version of the app is too old."),
        SECONDARY_LOGIN_WRONG_PASSCODE("The passcode is incorrect."),
        SECONDARY_LOGIN_BIOMETRIC_FAILED("Biometric sign-in failed."),
        MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD("Too many sign-in attempts. You can reset your password."),
        MAX_ATTEMPTS_EXCEEDED_CANNOT_RESET_PASSWORD("Too many sign-in attempts."),
        INCORRECT_PASSWORD_CANNOT_RESET_PASSWORD("The password is incorrect."),
        ACCOUNT_INACTIVE("This account is inactive."),
        ACCOUNT_DELETED("This account was deleted."),
        ACCOUNT_EXPIRED("This account has expired."),
        PROXY_ONLY("This account has proxy access only."),
        SERVER_ERROR("The server could not be reached."),
        READ_ONLY_SERVER("The server is read-only."),
        SECURITY_EXCEPTION("A security error occurred."),
        SECONDARY_LOGIN_INVALID_AUTH_TOKEN("Sign in with your password again."),
        SECONDARY_LOGIN_PASSWORD_CHANGE("Your password changed. Sign in with it again."),
        NO_PATIENT_ACCESS("This account has no patient access."),
        PATIENTS_LOAD_FAILED("Patients could not be loaded."),
        TERMS_CONDITIONS_LOAD_FAILED("The terms and conditions could not be loaded."),
        TERMS_CONDITIONS_DECLINED("The terms and conditions were declined."),
        SECONDARY_LOGIN_PASSCODE_NOT_SET("No passcode is set."),
        SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE("Biometric sign-in is not available on this device."),
        SECONDARY_LOGIN_PASSWORD_EXPIRED("Your password has expired. Sign in with your password."),
        SERVER_OVERLOAD("The server is busy. Try again later.");

        private final String errorMessage;

        WPLoginResult(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage(Context context) {
            return errorMessage;
        }
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isBiometricEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_BIOMETRIC_ENABLED, false);
    }

    public static boolean isPasscodeEnabled(Context context) {
        return getPreferences(context).contains(KEY_PASSCODE);
    }

    public static void login(IWPOnLoginListener listener, String username, String password, int requestCode) {
        start(listener, new Intent().putExtra(SignInActivity.EXTRA_USERNAME, username)
                .putExtra(SignInActivity.EXTRA_PASSWORD, password), requestCode);
    }

    public static void loginWithPasscode(IWPOnLoginListener listener, String passcode, int requestCode) {
        start(listener, new Intent().putExtra(SignInActivity.EXTRA_PASSCODE, passcode), requestCode);
    }

    public static void loginWithBiometric(IWPOnLoginListener listener, int requestCode) {
        start(listener, new Intent().putExtra(SignInActivity.EXTRA_BIOMETRIC, true), requestCode);
    }

    private static void start(IWPOnLoginListener listener, Intent intent, int requestCode) {
        FragmentActivity activity = listener.getFragmentActivity();
        activity.startActivityForResult(intent.setClass(activity, SignInActivity.class), requestCode);
    }

    public static void logout(Context context) {
        WPAPIUserManager.setUser(null);
    }

    public static WPLoginResult getLoginResult(Intent data) {
        String result = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_RESULT);
        return result == null ? WPLoginResult.USER_CANCELED : WPLoginResult.valueOf(result);
    }
}
