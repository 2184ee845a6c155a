/*
 * Specializes the detail row for COVID vaccination status. bindVaccineStatus stores the status and
 * applies the theme. For each vaccine status it builds the primary text, an optional secondary
 * line with the next due date, and either a plain subtext string or a nested list of
 * VaccineDoseSubtextRow views, then calls the base bindRow and setOrg. covidStatus must be stored
 * before setVaccineSubtext runs, because each dose row asks InfectionControlActions whether to
 * show its banner using that status and the patient context given to the constructor. A status
 * outside the four handled values hides the whole row.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineDose;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;

import java.util.Date;
import java.util.List;

/**
 * A view to display vaccine status data in a row within a list.
 */
public class VaccineStatusRow extends CovidStatusDetailRow {
    /**
     * Starts as the syringe icon and is switched to the check icon for a completed status that
     * shows the green light.
     */
    private int iconResId = R.drawable.syringe;


    /**
     * Used only to decide, together with covidStatus, whether dose rows show their banner.
     */
    private PatientContext patientContext;
    private InfectionControlStatus covidStatus;

    public VaccineStatusRow(Context context, PatientContext patientContext) {
        super(context);
        this.patientContext = patientContext;
    }

    private static String getStatusText(Context context, InfectionControlStatus status) {
        return getVaccineStatusText(context, status.getVaccineStatus(), status.getVaccineDosesAdministered(), status.getVaccineDosesRequired());
    }

    /**
     * Get the user-facing vaccine status text.
     * @param context The context.
     * @param vaccineStatus The vaccine status to display.
     * @param numDoses The number of doses already fulfilled.
     * @param numRequiredDoses The number of doses required to complete the vaccine.
     * @return The status text, or null for an unhandled status.
     */
    public static String getVaccineStatusText(Context context, VaccineStatus vaccineStatus, int numDoses, int numRequiredDoses) {
        // The counts are passed as strings into the format resources. InProgress without a known
        // required count uses a plural keyed on doses given, so numDoses 1 with numRequiredDoses 0
        // picks the quantity-1 form formatted with 1.
        String vaccineDoses = String.valueOf(numDoses);
        String requiredVaccineDoses = String.valueOf(numRequiredDoses);
        switch (vaccineStatus) {
            case Completed:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_completed, vaccineDoses, requiredVaccineDoses);
            case InProgress:
                if (numRequiredDoses > 0) {
                    return context.getString(R.string.wp_infection_control_covid_vaccine_status_in_progress, vaccineDoses, requiredVaccineDoses);
                } else {
                    return context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_in_progress_no_req_doses ,numDoses, numDoses);
                }
            case NotStarted:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
            case Unknown:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
            default:
                return null;
        }
    }

    private String getVaccineSubtitle(Date nextVaccineDueDate, int dosesAdministered, int requiredDoses) {
        String dateValue = DateUtil.getDateString(nextVaccineDueDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        // The case of one dose given out of two has its own wording. Otherwise the next dose
        // number is doses given plus one, so 2 of 3 given yields "3" with the formatted due date.
        if (requiredDoses == 2 && dosesAdministered == 1) {
            return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle_two_doses, dateValue);
        } else {
            return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle, String.valueOf(dosesAdministered + 1), dateValue);
        }
    }

    private void setVaccineSubtext(List<VaccineDose> vaccinationDetails) {
        // With no doses nothing is added, so the row stays non-expandable unless a subtext string
        // is bound.
        if (vaccinationDetails == null || vaccinationDetails.isEmpty()) return;
        LinearLayout subtext = new LinearLayout(getContext());
        subtext.setOrientation(VERTICAL);
        // Each dose gets its own nested row, stacked vertically. The banner decision is the same
        // for every dose because it depends only on the status and the patient.
        for (VaccineDose dose : vaccinationDetails) {
            VaccineDoseSubtextRow doseRow = new VaccineDoseSubtextRow(getContext());
            doseRow.bindDose(dose, InfectionControlActions.shouldShowVaccineBanner(covidStatus, patientContext));
            subtext.addView(doseRow);
        }
        super.setCustomSubtext(subtext);
    }

    /**
     * Bind vaccination information to the row.
     * @param status The vaccination status information.
     * @param showDivider Whether to show a divider at the bottom of the row.
     * @param theme The theme to apply to the row.
     */
    public void bindVaccineStatus(InfectionControlStatus status, boolean showDivider, IPETheme theme) {
        super.setTheme(theme);
        covidStatus = status;
        // subtext is passed to bindRow as the expandable subtext, and subtitleText as the
        // secondary line.
        String primaryText = null;
        String subtext = null;
        String subtitleText = null;
        Context context = getContext();
        switch (status.getVaccineStatus()) {
            case Completed:
                primaryText = getStatusText(context, status);
                setVaccineSubtext(status.getAdministeredVaccines());
                if (status.isShowVaccineGreenLight()) {
                    // The success color is applied before bindRow, and bindRow is given a null
                    // color, so the color is kept.
                    super.primaryText.setTextColor(SUCCESS_COLOR);
                    iconResId = R.drawable.circle_check_icon;
                }
                break;
            case InProgress:
                primaryText = getStatusText(context, status);
                if (status.getNextVaccineDueDate() != null) {
                    subtitleText = getVaccineSubtitle(status.getNextVaccineDueDate(), status.getVaccineDosesAdministered(), status.getVaccineDosesRequired());
                }
                setVaccineSubtext(status.getAdministeredVaccines());
                break;
            case NotStarted:
                primaryText = getStatusText(context, status);
                subtext = this.getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext);
                break;
            case Unknown:
                primaryText = getStatusText(context, status);
                subtext = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                // Unknown also shows the info banner in its alert style. The banner is colored
                // because setTheme ran at the start of this method.
                super.setInfoBanner(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text), true);
                break;
            default:
                // A hidden row returns before bindRow, so none of its views are filled.
                this.setVisibility(GONE);
                return;
        }
        // Completed and InProgress pass no subtext string here. Their expandable content comes
        // from setCustomSubtext, which already wired the click handling.
        super.bindRow(primaryText, subtitleText, subtext, iconResId, null, showDivider);
        super.setOrg(status.getVaccineStatusOrganizationInfo());
    }
}
