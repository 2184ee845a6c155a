/*
 * OnboardingHeaderView calls these from its back and skip buttons' click listeners.
 */
package com.brivitra.patientengagement.core.onboarding;

/**
 * Receives the taps on the onboarding header's back and skip buttons.
 */
public interface IOnboardingHeaderListener {

    void back();

    void skipTapped();
}
