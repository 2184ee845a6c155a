/*
 * Builds a scrollable history screen in code from an InfectionControlStatus passed through the
 * fragment arguments. onCreateView turns each resulted supporting test into a detail row and each
 * earlier screening submission into another. addSection then puts each non-empty list of rows
 * under its title inside one vertical LinearLayout, which is wrapped in a ScrollView. The status
 * must be stored by newInstance before the view is created, because onCreateView reads it back
 * from the arguments.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningSubmission;
import com.brivitra.patientengagement.infectioncontrol.model.TestResult;
import com.brivitra.patientengagement.infectioncontrol.model.TestStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusDetailRow;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusRowView;
import com.brivitra.patientengagement.infectioncontrol.views.CovidTestStatusRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's COVID-19 history: the resulted tests and the earlier screening submissions of a
 * status.
 */
public class CovidHistoryFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the status and onCreateView reads it back.
     */
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidHistoryFragment.KEY_COVID_STATUS";

    public static CovidHistoryFragment newInstance(PatientContext patientContext, InfectionControlStatus status) {
        CovidHistoryFragment fragment = new CovidHistoryFragment();
        Bundle args = new Bundle();
        // Kept in the fragment arguments so the status is still there when the system recreates
        // the fragment.
        args.putSerializable(KEY_COVID_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment must be made through newInstance; the cast expects the stored value to be an
        // InfectionControlStatus.
        InfectionControlStatus status = (InfectionControlStatus) requireArguments().getSerializable(KEY_COVID_STATUS);
        List<View> tests = new ArrayList<>();
        // A null test list leaves the tests list empty, so that section is left out.
        if (status.getSupportingTestResults() != null) {
            for (TestResult result : status.getSupportingTestResults()) {
                // Only tests whose status reports isResulted are listed; tests that are pending or
                // have no status are skipped.
                if (result.getStatus() != null && result.getStatus().isResulted()) {
                    boolean detected = result.getStatus() == TestStatus.Detected;
                    // The test's own organization wins; otherwise the status-level organization is
                    // used, and when both are null the name slot gets an empty string.
                    PEOrganizationInfo org = result.getOrganizationInfo() != null ? result.getOrganizationInfo() : status.getOrganizationInfo();
                    // Picks the detected or not-detected subtext and fills it with the
                    // organization name and the result date in medium month-date-year style.
                    String detail = getString(detected ? R.string.wp_infection_control_covid_test_status_detected_subtext : R.string.wp_infection_control_covid_test_status_not_detected_subtext,
                            org == null ? "" : org.getOrganizationName(), DateUtil.getDateString(result.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
                    CovidStatusDetailRow row = new CovidStatusDetailRow(context);
                    // Detected results take the shared testDetectedColor; every other result
                    // passes null for the colour.
                    row.setSummaryWithDivider(CovidTestStatusRow.getTestStatusText(context, result.getStatus()), detail,
                            R.drawable.status_test_result, detected ? InfectionControlActions.testDetectedColor : null, true);
                    row.setOrg(org);
                    tests.add(row);
                }
            }
        }
        // Every earlier submission is listed, with no status filter, in the order the status gives
        // them.
        List<View> screenings = new ArrayList<>();
        if (status.getPreviousScreeningSubmissions() != null) {
            for (ScreeningSubmission submission : status.getPreviousScreeningSubmissions()) {
                CovidStatusDetailRow row = new CovidStatusDetailRow(context);
                // Uses the same text helper as the screening row, so a ScreenedNoScore submission
                // shows its non-scored outcome; the answer date is the second line of text.
                row.bindRow(CovidStatusRowView.getScreeningStatusText(context, submission.getScreeningStatus(), submission.getNonScoredScreeningStatus()),
                        DateUtil.getDateString(submission.getAnswerDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR), null, null, null, true);
                screenings.add(row);
            }
        }
        // Tests come before screenings because the sections are added in that order.
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addSection(list, R.string.wp_infection_control_history_tests_title, tests);
        addSection(list, R.string.wp_infection_control_history_screenings_title, screenings);
        // The ScrollView gets the single LinearLayout as its one child, since a ScrollView holds
        // only one direct child.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        return scrollView;
    }

    /**
     * Adds a title followed by the rows; an empty list adds nothing, so a section without rows
     * never shows a bare title.
     */
    private void addSection(LinearLayout list, int title, List<View> rows) {
        if (rows.isEmpty()) {
            return;
        }
        // The platform's Material title text appearance is passed as the default style resource of
        // the header.
        TextView header = new TextView(list.getContext(), null, 0, android.R.style.TextAppearance_Material_Title);
        header.setText(title);
        // getDimension returns pixels as a float, and the cast drops the fraction; the padding is
        // applied to the top and sides only, so the header sits right above its first row.
        int padding = (int) getResources().getDimension(R.dimen.wp_general_padding);
        header.setPadding(padding, padding, padding, 0);
        list.addView(header);
        for (View row : rows) {
            list.addView(row);
        }
    }
}
