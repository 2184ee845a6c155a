/*
 * Pages call these to move forward one page or to end onboarding.
 */
package com.brivitra.patientengagement.core.onboarding;

/**
 * What an onboarding page can ask of its pager: the next page, or to be dismissed.
 */
public interface IOnboardingPageFragmentListener {

    void next();

    void dismissPager(boolean skippedEarly);
}
