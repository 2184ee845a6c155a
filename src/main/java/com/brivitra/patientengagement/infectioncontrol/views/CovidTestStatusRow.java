/*
 * Specializes the detail row for a COVID test. bindCovidStatus applies the theme and picks the
 * first supporting test result and the organization to credit. bindTestResult then turns the test
 * status into primary text, expandable subtext and a color, and hands them to the base row's
 * setSummaryWithDivider. The static helpers map a status to its localized label and, for final
 * results, append a localized count of days since the result date. The organization's name feeds
 * the subtext, and the organization itself feeds the external-data icon.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.model.TestResult;
import com.brivitra.patientengagement.infectioncontrol.model.TestStatus;

/**
 * A view that displays test info in the row.
 */
public class CovidTestStatusRow extends CovidStatusDetailRow {

    /**
     * Every test status uses this one icon; only the text and color change.
     */
    private int statusIconResId = R.drawable.status_test_result;

    public CovidTestStatusRow(Context context) {
        super(context);
    }

    /**
     * Get the user-facing string for the test status
     */
    public static String getTestStatusText(Context context, TestStatus status) {
        // Any status other than the three listed falls back to the unknown label.
        int stringId;
        switch (status) {
            case NotDetected:
                stringId = R.string.wp_infection_control_covid_test_status_not_detected;
                break;
            case Detected:
                stringId = R.string.wp_infection_control_covid_test_status_detected;
                break;
            case Pending:
                stringId = R.string.wp_infection_control_covid_test_status_pending;
                break;
            default:
                stringId = R.string.wp_infection_control_covid_test_status_unknown;
                break;
        }
        return context.getString(stringId);
    }

    /**
     * Get the user-facing string for the test status, followed by how many days ago the result came in
     */
    public static String getTestStatusSummary(Context context, TestStatus status, TestResult result) {
        // With no result the count stays 0, and a negative count, such as one from a future result
        // date, is clamped to 0. For example, a result dated three days ago gives the status
        // label, a newline, then the plural string chosen for quantity 3 and formatted with 3.
        int daysAgo = 0;
        if (result != null) {
            daysAgo = DateUtil.getDaysSinceDate(result.getResultDate());
        }
        if (daysAgo < 0) daysAgo = 0;
        return TextUtils.join("\n", new String[] {getTestStatusText(context, status), context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, daysAgo, daysAgo)});
    }

    private void bindTestResult(TestStatus testStatus, TestResult result, String orgName, boolean showDivider) {
        // Without a result the provider and date become empty strings, so each formatted subtext
        // still receives all of its arguments.
        boolean hasTestResult = result != null;
        String orderingProvider = hasTestResult ? result.getOrderingProviderName() : "";
        String date = hasTestResult ? DateUtil.getDateString(result.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        String primaryText;
        String subtext;
        Integer color;
        Context context = getContext();
        switch (testStatus) {
            // Pending shows only the status label with no days-ago line, and its subtext also
            // names the ordering provider.
            case Pending:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending);
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext, orderingProvider, orgName, date);
                color = Color.BLACK;
                break;
            case NotDetected:
                primaryText = getTestStatusSummary(context, testStatus, result);
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext, orgName, date);
                color = Color.BLACK;
                break;
            // Only a detected result uses the alert color; every other case is black.
            case Detected:
                primaryText = getTestStatusSummary(context, testStatus, result);
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext, orgName, date);
                color = ALERT_COLOR;
                break;
            default:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown);
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext);
                color = Color.BLACK;
                break;
        }
        super.setSummaryWithDivider(primaryText, subtext, statusIconResId, color, showDivider);
    }

    /**
     * Bind test status information to the row.
     * @param status The test status to display.
     * @param showDivider Whether to show a divider on the bottom of the row.
     * @param theme The theme to apply to the row in the view.
     */
    public void bindCovidStatus(InfectionControlStatus status, boolean showDivider, IPETheme theme) {

        super.setTheme(theme);
        // Only the first supporting result is shown, and an empty list means no result. The
        // result's own organization is used ahead of the status-level one when it is present.
        TestResult result = status.getSupportingTestResults().isEmpty() ? null : status.getSupportingTestResults().get(0);
        PEOrganizationInfo orgInfo = result != null && result.getOrganizationInfo() != null ? result.getOrganizationInfo() : status.getOrganizationInfo();
        bindTestResult(status.getTestingStatus(), result, orgInfo.getOrganizationName(), showDivider);
        // The same organization whose name went into the subtext drives the external-data icon.
        super.setOrg(orgInfo);
    }
}
