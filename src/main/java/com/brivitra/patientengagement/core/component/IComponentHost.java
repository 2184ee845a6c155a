package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * The parent app that should trigger component events (aka launch activities and fragments).
 */
public interface IComponentHost {

    /**
     * Launch a component fragment.
     */
    void launchComponentFragment(Fragment fragment, NavigationType type);

    /**
     * Launch a component fragment with shared elements.
     */
    void launchComponentFragment(Fragment fragment, NavigationType type, Pair<View, String>[] sharedElements);

    /**
     * Closes a component fragment.
     * @param result The result of the activity.
     */
    void closeComponentFragment(int result);


    /**
     * Whether a fragment transaction can be committed.
     */
    default boolean canCommitFragmentTransactions() {
        // A host that does not override this reports that fragment transactions cannot be
        // committed.
        return false;
    }

    /**
     * Set the title for the component that's in this fragment holder.
     * @param title The title of the component.
     */
    void setComponentTitle(String title);

    /**
     * Instructs the host to accept or prevent the pop-up interruptions.
     */
    void setAllowPopUpInterruptions(boolean shouldAllow);

    /**
     * Checks whether the host will permit displaying a pop-up interruption.
     */
    default boolean allowPopUpInterruptions() {
        // Defaults to false whatever was passed to setAllowPopUpInterruptions. Only a host that
        // overrides both methods makes that setting visible here.
        return false;
    }

    /**
     * Triggers the pop-up interruptions.
     */
    default void triggerPopUpInterruptions() {

    }

    /**
     * Handle a web service task failed.
     */
    boolean handleWebServiceTaskFailed(WebServiceFailedException ex);

    /**
     * Handle a web service task failed and subsequently close the component.
     */
    boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex);
}
