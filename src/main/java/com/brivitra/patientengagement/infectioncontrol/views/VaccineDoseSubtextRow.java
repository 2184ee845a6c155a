/*
 * Lays out the details of one vaccine dose for nesting inside an expandable status row's subtext:
 * a heading with the dose number and date, the dose name, optional manufacturer, lot, location and
 * administrator lines, and an optional banner. The constructor inflates the layout and caches its
 * views. bindDose then fills them from a VaccineDose and hides each label together with its value
 * when that value is blank. The banner is set up only when the caller asks for it and the dose is
 * either not supported by the health wallet or not yet reconciled.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineDose;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;

/**
 * A custom inline row of vaccine dose information.
 */
public class VaccineDoseSubtextRow extends LinearLayout {
    /**
     * Left in its layout-defined state unless bindDose sets it up.
     */
    private BannerCardView banner;

    private TextView doseDate;

    private TextView doseName;
    private TextView manufacturer;
    private TextView manufacturerLabel;
    private TextView lot;
    private TextView lotLabel;
    private TextView location;
    private TextView locationLabel;
    private TextView givenBy;
    private TextView givenByLabel;

    public VaccineDoseSubtextRow(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Each optional field has its own label view, so bindDose can hide a label and its value as a
     * pair.
     */
    private void initViews(Context context) {
        View view = inflate(context, getLayoutId(), this);
        doseDate = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_date);
        manufacturerLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer_label);
        lotLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot_label);
        locationLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location_label);
        givenByLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_givenby_label);
        doseName = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_name);
        manufacturer = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer);
        lot = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot);
        location = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location);
        givenBy = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_givenby);
        banner = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner);
    }

    /**
     * @return the layout to use for the view
     */
    int getLayoutId() {
        return R.layout.covid_status_vaccine_dose_subtext;
    }

    /**
     * Bind the details of the vaccine dose to the view.
     * @param dose The dose information to display.
     * @param showBanner Whether to display the vaccine banner (if the dose has not been reconciled or is not yet supported).
     */
    public void bindDose(VaccineDose dose, boolean showBanner) {
        // A null dose hides the whole row instead of showing empty fields.
        if (dose == null) {
            setVisibility(GONE);
            return;
        }
        // -1 marks a missing dose number and selects the heading string without one. Otherwise the
        // number is passed as text along with the medium-style administration date, so dose 2
        // gives the dose-number string formatted with "2" and the date.
        if (dose.getDoseNumber() == -1) {
            // if we have no dose number, do not show it
            doseDate.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date_without_dose_number, DateUtil.getDateString(dose.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        } else {
            doseDate.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date, String.valueOf(dose.getDoseNumber()), DateUtil.getDateString(dose.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        }
        doseName.setText(dose.getName());
        // A blank value hides both the label and the value. A non-blank value only sets the text
        // and leaves visibility as the layout defines it, and the same rule holds for lot,
        // location and given-by.
        if (!StringUtils.isNullOrWhiteSpace(dose.getManufacturer())) {
            manufacturer.setText(dose.getManufacturer());
        } else {
            manufacturerLabel.setVisibility(GONE);
            manufacturer.setVisibility(GONE);
        }
        if (!StringUtils.isNullOrWhiteSpace(dose.getLotNumber())) {
            lot.setText(dose.getLotNumber());
        } else {
            lotLabel.setVisibility(GONE);
            lot.setVisibility(GONE);
        }
        if (!StringUtils.isNullOrWhiteSpace(dose.getLocation())) {
            location.setText(dose.getLocation());
        } else {
            locationLabel.setVisibility(GONE);
            location.setVisibility(GONE);
        }
        if (!StringUtils.isNullOrWhiteSpace(dose.getGivenBy())) {
            givenBy.setText(dose.getGivenBy());
        } else {
            givenByLabel.setVisibility(GONE);
            givenBy.setVisibility(GONE);
        }

        if (showBanner) {
            // The unsupported title takes priority over the unreconciled one, and both use the
            // same description.
            String bannerDescription = getContext().getString(R.string.wp_infection_control_vaccination_banner_description_main);
            String bannerTitle;
            if (!dose.isHealthWalletSupported()) {
                bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unsupported_banner_title);
            } else if (!dose.isReconciled()) {
                bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title);
            } else {
                // don't show the banner if it can't show a relevant message
                return;
            }
            // The small size is set before setupBanner fills in the title and description.
            banner.setBannerSize(BannerCardView.BannerSize.Small);
            InfectionControlActions.setupBanner(getContext(), banner, bannerTitle, bannerDescription);
        }
    }
}
