/*
 * Backs the "onboarding" component. open() inflates an OnboardingView into the host's container
 * and gives it three OnboardingPage fragments, each carrying its text in its arguments. It then
 * sets the view up with the current UserContext and a callback that prints whether the user
 * skipped early, and prints the dot container's content description. Each page's onCreateView just
 * shows its text.
 */
package org.pelrovel.patient.examples;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.ContextProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain onboarding page that shows one line of text; open() puts an OnboardingView with a few
 * of them into the host (the example's "onboarding" case).
 */
public class OnboardingPage extends Fragment {

    static void open(ComponentHostActivity host) {
        ViewGroup container = host.findViewById(ComponentHostActivity.CONTAINER_ID);
        // attachToRoot is false so the call returns the OnboardingView itself, which is then added
        // to the container explicitly.
        OnboardingView view = (OnboardingView) host.getLayoutInflater().inflate(R.layout.wp_onboarding_view, container, false);
        container.addView(view);
        List<Fragment> pages = new ArrayList<>();
        // The text goes in the arguments under "text" rather than a field, so a page the fragment
        // manager recreates keeps its text.
        for (String text : new String[] {"Welcome to your patient portal.", "See your test results as soon as they are ready.", "Message your care team at any time."}) {
            Bundle args = new Bundle();
            args.putString("text", text);
            Fragment page = new OnboardingPage();
            page.setArguments(args);
            pages.add(page);
        }
        // The page list is set before setUpView and the skip button.
        view.setAdapterFragmentList(pages);
        view.setUpView(ContextProvider.get().getContext(), skippedEarly -> System.out.println("== onboarding dismissed, skipped early: " + skippedEarly));
        view.enableSkipButton("Skip");
        System.out.println("== dots: " + view.findViewById(R.id.wp_dot_container).getContentDescription());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        // An OnboardingPage created without arguments throws here.
        text.setText(requireArguments().getString("text"));
        // Padding is 48 pixels on every side.
        text.setPadding(48, 48, 48, 48);
        return text;
    }
}
