// Stand-in for the WPAPI library's activities: each opens the stand-in screen named by its id.
package epic.mychart.android.library.api.shared;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.standin.ScreenActivity;

public class WPAPIActivity {
    public static WPAccessResult accessResultForActivity(String activityId, IWPPerson person) {
        return person != null ? WPAccessResult.ACCESS_ALLOWED : WPAccessResult.NOT_LOGGED_IN;
    }

    public static Intent makeIntentForActivity(String activityId, Activity activity) {
        return ScreenActivity.makeIntent(activity, activityId);
    }
}
