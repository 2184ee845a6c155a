// Stand-in for the WPAPI library's pre-login screens: each opens the stand-in screen named for it.
package epic.mychart.android.library.api.prelogin;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.standin.ScreenActivity;

public class WPAPIPrelogin {
    public static Intent makeRecoverPasswordIntent(Activity activity) {
        return ScreenActivity.makeIntent(activity, "RecoverPassword");
    }

    public static Intent makeRecoverUsernameIntent(Activity activity) {
        return ScreenActivity.makeIntent(activity, "RecoverUsername");
    }

    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(Activity activity) {
        return ScreenActivity.makeIntent(activity, "ResetPassword");
    }

    public static Intent makeSignUpIntent(Activity activity) {
        return ScreenActivity.makeIntent(activity, "SignUp");
    }
}
