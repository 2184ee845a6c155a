/*
 * A CovidStatusDetailRow that shows the latest screening outcome. The static helpers map a
 * ScreeningStatus, plus a NonScoredScreeningStatus when the screening had no score, to a
 * string-array entry and an optional colour. bindStatus applies the theme and passes both to
 * bindRow, together with the hours-ago text and the description. CovidHistoryFragment reuses
 * getScreeningStatusText for past submissions.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.model.NonScoredScreeningStatus;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningStatus;

/**
 * The screening row: the outcome of the patient's latest screening, how long ago it was answered,
 * and its description when expanded.
 */
public class CovidStatusRowView extends CovidStatusDetailRow {

    public CovidStatusRowView(Context context) {
        super(context);
    }

    /**
     * The outcome's text; a screening without a score is told by its non-scored outcome.
     */
    public static String getScreeningStatusText(Context context, ScreeningStatus status, NonScoredScreeningStatus nonScoredStatus) {
        if (status == ScreeningStatus.ScreenedNoScore) {
            // The array is indexed by getValue, so its order must match the non-scored values;
            // nonScoredStatus must not be null on this path.
            return context.getResources().getStringArray(R.array.wp_infection_control_nonscored_screening_status)[nonScoredStatus.getValue()];
        }
        // A null status is shown as NotScreened.
        ScreeningStatus shown = status == null ? ScreeningStatus.NotScreened : status;
        return context.getResources().getStringArray(R.array.wp_infection_control_screening_status)[shown.getValue()];
    }

    /**
     * Risky outcomes take the alert colour, safe ones the success colour, others stay plain.
     */
    static Integer getScreeningColor(ScreeningStatus status, NonScoredScreeningStatus nonScoredStatus) {
        if (status == ScreeningStatus.ScreenedHighRisk || status == ScreeningStatus.ScreenedPositiveTest) {
            return ALERT_COLOR;
        } else if (status == ScreeningStatus.ScreenedLowRisk) {
            return SUCCESS_COLOR;
        } else if (status != ScreeningStatus.ScreenedNoScore) {
            return null;
        }
        // nonScoredStatus must not be null here, because a switch on null throws
        // NullPointerException.
        switch (nonScoredStatus) {
            case ScreenedSymptoms:
            case ScreenedExposure:
            case ScreenedSymptomsAndExposure:
                return ALERT_COLOR;
            case ScreenedNoSymptomsOrExposure:
                return SUCCESS_COLOR;
            default:
                return null;
        }
    }

    public void bindStatus(InfectionControlStatus status, IPETheme theme) {
        setTheme(theme);
        ScreeningStatus screening = status.getScreeningStatus();
        NonScoredScreeningStatus nonScored = status.getNonScoredScreeningStatus();
        String answered = null;
        // No hours-ago text when there is no screening or the patient was not screened, so bindRow
        // gets null in those cases.
        if (screening != null && screening != ScreeningStatus.NotScreened) {
            int hours = status.getScreeningAnswerHoursAgo();
            // The count picks the plural form and is also the format argument, e.g. 1 picks the
            // singular text and 5 a plural one.
            answered = getResources().getQuantityString(R.plurals.wp_infection_control_screening_answered_hours_ago, hours, hours);
        }
        bindRow(getScreeningStatusText(getContext(), screening, nonScored), answered,
                status.getScreeningStatusDescription(), null, getScreeningColor(screening, nonScored), false);
    }
}
