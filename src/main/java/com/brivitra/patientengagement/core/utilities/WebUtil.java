/*
 * Opens a URL in an outside browser, doing nothing when there is no activity.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;

/**
 * Opens links outside the app.
 */
public class WebUtil {

    public static void launchBrowser(Activity activity, String url) {
        if (activity != null) {
            activity.startActivity(IntentUtil.getBrowserIntent(url));
        }
    }
}
