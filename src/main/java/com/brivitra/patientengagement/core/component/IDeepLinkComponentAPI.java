/*
 * Deep-link API: builds a link from a feature and parameters, turns a link into an Intent, and
 * launches a link for a person.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.HashMap;

public interface IDeepLinkComponentAPI extends IComponentAPI {

    Intent makeIntentForActivity(String epicHttpUrl, Context context);

    String constructEpicHttpDeepLinkUrl(String feature, HashMap<String, String> parameters);

    void launchActivity(Context context, IPEPerson person, String link, String descriptor);
}
