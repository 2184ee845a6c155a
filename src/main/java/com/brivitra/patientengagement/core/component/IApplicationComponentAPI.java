package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * API into the main application functionality. Used for determining the state of the application and for triggering changes
 * in the "current" session (user and patient data).
 */
public interface IApplicationComponentAPI extends IComponentAPI {

    /**
     * Implementations decide how the switch affects the current user and patient contexts returned
     * by the getters below.
     */
    void switchCurrentPerson(Context context, IPEPerson person);

    void switchOrg(Context context);

    boolean isFullyAuthenticated();

    String getApplicationKey();

    boolean isInternalBuild();

    boolean isSelfSubmittedApp();

    /**
     * Reports whether the current application is branded.
     * @return Whether the application is branded.
     */
    default boolean isBrandedApp() {
        // Implementations that do not override this report that the application is not branded.
        return false;
    }

    /**
     * @return The currently active UserContext.
     */
    UserContext getCurrentUserContext();

    /**
     * @return The currently active PatientContext, or null if the current person is a user.
     */
    PatientContext getCurrentPatientContext();

    void logout(Context context);

    default boolean shouldEnableLogoutButton() {
        // The logout button is enabled unless an implementation overrides this.
        return true;
    }

    /**
     * Call any time a gesture or user interface event might cause us to be out of the idle state.
     * Will restart the idle timer if it is enabled and currently not running.
     */
    void resetIdleTimer();

    /**
     * Start the idle timer, if it isn't already running.
     */
    void startIdleTimer();

    /**
     * Stop the idle timer, if it is running.
     */
    void stopIdleTimer();
}
