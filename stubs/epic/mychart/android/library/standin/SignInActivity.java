// Part of the WPAPI stand-in: the sign-in activity. It checks a password against the accounts of the
// data file, a passcode against the stand-in's preferences (it unlocks the account that last signed in
// with its password), and answers biometrics as unavailable (no sensor here); it finishes with
// RESULT_OK or with a WPLoginResult.
package epic.mychart.android.library.standin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication.WPLoginResult;
import epic.mychart.android.library.api.user.WPAPIUserManager;

public class SignInActivity extends Activity {
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_PASSCODE = "passcode";
    public static final String EXTRA_BIOMETRIC = "biometric";
    public static final String EXTRA_RESULT = "WPLoginResult";
    private static final String KEY_LAST_USERNAME = "lastUsername";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        SharedPreferences preferences = getSharedPreferences(WPAPIAuthentication.PREFERENCES, MODE_PRIVATE);
        if (request.getBooleanExtra(EXTRA_BIOMETRIC, false)) {
            fail(WPLoginResult.SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE);
        } else if (request.hasExtra(EXTRA_PASSCODE)) {
            String passcode = preferences.getString(WPAPIAuthentication.KEY_PASSCODE, null);
            Account account = Account.find(preferences.getString(KEY_LAST_USERNAME, ""));
            if (passcode == null) {
                fail(WPLoginResult.SECONDARY_LOGIN_PASSCODE_NOT_SET);
            } else if (!passcode.equals(request.getStringExtra(EXTRA_PASSCODE))) {
                fail(WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE);
            } else if (account == null) {
                fail(WPLoginResult.SECONDARY_LOGIN_INVALID_AUTH_TOKEN);
            } else {
                succeed(account);
            }
        } else {
            Account account = Account.find(request.getStringExtra(EXTRA_USERNAME));
            if (account == null || !account.password.equals(request.getStringExtra(EXTRA_PASSWORD))) {
                fail(WPLoginResult.FAILED);
            } else {
                preferences.edit().putString(KEY_LAST_USERNAME, account.username).apply();
                succeed(account);
            }
        }
        finish();
    }

    private void succeed(Account account) {
        WPAPIUserManager.setUser(account);
        setResult(RESULT_OK);
    }

    private void fail(WPLoginResult result) {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_RESULT, result.name()));
    }
}
