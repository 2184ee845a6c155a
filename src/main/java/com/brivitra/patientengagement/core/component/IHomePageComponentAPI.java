package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * There are two overloads, one for a fragment host and one for an activity host. Both return
     * the feed view for the given identity.
     */
    View getHomePageFeed(Context context, Fragment fragment, UserContext patientIdentity);

    View getHomePageFeed(Context context, FragmentActivity activity, UserContext patientIdentity);

    /**
     * Updates an existing feed view, returned by getHomePageFeed, for a new identity and person
     * without rebuilding it.
     */
    void setItemFeedContext(View feedView, UserContext patientIdentity, IPEPerson person);

    void notifyFeedInvalidated(Context context);

    void notifyReloadMenu(Context context);

    Fragment getHomePageFragment(UserContext patientIdentity, HomepageOverlayType overlayType, IPEPerson person);

    /**
     * Checks whether the current patient in the current identity has access to the home page.
     * @param patientIdentity The current identity. It represents the current organization and person accessing the app.
     * @return Object containing if we have access and a title/reason describing the lack of access if necessary.
     */
    ComponentAccessResult hasAccessForHomePage(UserContext patientIdentity);

    /**
     * Gets the personalize feed configuration activity title.
     * @param patientContext The current patient.
     * @param context The context to pull the identity from.
     * @return The title for the configure feed activity.
     */
    String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context);

    /**
     * Gets an instantiated {@link MyChartWebViewFragment} for configuring the home page feed.
     * @param patientIdentity The current identity. It represents the current organization and person accessing the app.
     * @param patientContext The current patient.
     * @param context The context to pull the identity from.
     * @return New item feed configuration activity. Null if it can't be opened.
     */
    MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext patientIdentity, PatientContext patientContext, Context context);

    /**
     * Checks whether the current patient in the current identity has access to customize the home page for the given patient.
     * @param patientIdentity The current identity. It represents the current organization and person accessing the app.
     * @return Object containing if we have access and a title/reason describing the lack of access if necessary.
     */
    ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext patientIdentity);

    /**
     * Options for the display of an overlay on top of the home page.
     */
    enum HomepageOverlayType {
        /**
         * fromId matches on these ids, so each must stay unique. If two were equal, the value
         * declared first would always win.
         */
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private int _id;

        HomepageOverlayType(int id) {
            _id = id;
        }

        /**
         * Ids that match no value fall back to NONE rather than throwing. For example, fromId(7)
         * returns NONE. The lookup is a linear scan over the four values.
         */
        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType value : HomepageOverlayType.values()) {
                if (value.getId() == id) {
                    return value;
                }
            }

            return NONE;
        }

        public int getId() {
            return _id;
        }
    }
}
