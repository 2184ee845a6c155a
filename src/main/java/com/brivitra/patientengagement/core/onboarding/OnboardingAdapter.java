/*
 * Keeps page fragments in a list that backs the pager's count and items, so page order is the
 * order of addFragment calls.
 */
package com.brivitra.patientengagement.core.onboarding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the onboarding page fragments, in the order they are added.
 */
public class OnboardingAdapter extends FragmentPagerAdapter {

    private final List<Fragment> _fragments = new ArrayList<>();

    public OnboardingAdapter(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the
        // others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        // Does not notify the pager, so add pages before the adapter is set, or call
        // notifyDataSetChanged afterwards.
        _fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; a position past the end of the list throws
        // IndexOutOfBoundsException.
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }
}
