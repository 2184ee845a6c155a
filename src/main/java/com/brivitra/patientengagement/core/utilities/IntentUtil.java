/*
 * Builds a view intent for a URL, which the system hands to a browser or matching app.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents for other apps.
 */
public class IntentUtil {

    public static Intent getBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
