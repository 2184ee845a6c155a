// Stand-in for the WPAPI library's homepage: the stand-in screen "Homepage", open when signed in.
package epic.mychart.android.library.api.springboard;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.standin.ScreenActivity;

public class WPAPIHomepage {
    public static WPAccessResult accessResultForHomepage() {
        return WPAPIUserManager.isLoggedIn() ? WPAccessResult.ACCESS_ALLOWED : WPAccessResult.NOT_LOGGED_IN;
    }

    public static Intent makeHomepageIntent(Activity activity) {
        return ScreenActivity.makeIntent(activity, "Homepage");
    }
}
