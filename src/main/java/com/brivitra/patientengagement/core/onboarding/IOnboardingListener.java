package com.brivitra.patientengagement.core.onboarding;

/**
 * Told when the onboarding pages are dismissed.
 */
public interface IOnboardingListener {

    /**
     * @param skippedEarly True if the user left early (skip), false if onboarding was backed out of.
     */
    void onboardingDismissed(boolean skippedEarly);
}
