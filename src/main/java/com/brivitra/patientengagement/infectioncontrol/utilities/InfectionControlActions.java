/*
 * Static helpers shared by the COVID-19 screens. The has and can checks combine server flags on an
 * InfectionControlStatus with the patient's security to decide what can be exported, and
 * shouldShowVaccineBanner builds on canExportWallet. The banner helpers fill a BannerCardView with
 * content and an icon, add the current organization's branded background when a theme exists, and
 * then make the banner visible.
 */
package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.BannerType;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;

/**
 * The rules and shared actions of the COVID-19 screens: which health-card record types a patient
 * can export, banners, and the information about an outside organization.
 */
public class InfectionControlActions {

    /**
     * Fixed colours parsed once when the class loads, independent of the organization theme;
     * testDetectedColor marks detected results in the history list.
     */
    public static final int vaccineCompletedColor = Color.parseColor("#0F784A");
    public static final int testDetectedColor = Color.parseColor("#D80000");

    /**
     * The kinds of record a health card holds.
     */
    public enum CovidRecordType {
        VACCINE,
        TEST_RESULT
    }

    /**
     * Tells the user which organization shared the information.
     */
    public static void showOrganizationInfo(Context context, PEOrganizationInfo org) {
        // A null organization gives a dialog with no title; the OK button has no listener, so it
        // only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(org == null ? null : org.getOrganizationName())
                .setMessage(R.string.wp_infection_control_external_org_info)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a warning banner, such as one about a dose that no health card holds.
     */
    public static void setupBanner(Context context, BannerCardView banner, String title, String description) {
        showBanner(context, banner, title, description, R.drawable.yield_yellow, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
    }

    /**
     * Shows an informational banner.
     */
    public static void showBanner(Context context, BannerCardView banner, String title, String description) {
        showBanner(context, banner, title, description, R.drawable.info_button, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
    }

    /**
     * Content is set first. The branded background and black text are applied only when a theme
     * exists; otherwise the card keeps its current colours. The banner is made visible either way.
     */
    private static void showBanner(Context context, BannerCardView banner, String title, String description, int icon, IPETheme.BrandedColor background) {
        banner.setContent(title, description, ResourcesCompat.getDrawable(context.getResources(), icon, context.getTheme()));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            banner.setColors(theme.getBrandedColor(context, background), Color.BLACK);
        }
        banner.setVisibility(View.VISIBLE);
    }

    /**
     * The vaccine row's doses tell why they are left out of a health card when the card can be
     * exported and the status has a vaccination banner.
     */
    public static boolean shouldShowVaccineBanner(InfectionControlStatus status, PatientContext patientContext) {
        // Both conditions must hold: the wallet can be exported and the banner type is anything
        // other than NoBanner.
        return canExportWallet(status, patientContext) && status.getVaccinationHealthCardBanner() != BannerType.NoBanner;
    }

    public static boolean canExportWallet(InfectionControlStatus status, PatientContext patientContext) {
        // Either kind of card is enough to allow export.
        return hasVaccines(status, patientContext) || hasTestResults(status, patientContext);
    }

    /**
     * A vaccination health card needs the server's card, administered doses, and the patient's
     * immunization security.
     */
    public static boolean hasVaccines(InfectionControlStatus status, PatientContext patientContext) {
        // The null and empty checks on the vaccine list run first, and because && short-circuits,
        // patientContext.getPatient() is called only when they pass.
        return status.isVaccinationHealthCardAvailable() && status.getAdministeredVaccines() != null
                && !status.getAdministeredVaccines().isEmpty()
                && patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");
    }

    /**
     * A test result health card needs the server's card and a resulted test.
     */
    public static boolean hasTestResults(InfectionControlStatus status, PatientContext patientContext) {
        // Both checks read the status: a card flagged available without a resulted test still
        // counts as no test-result card.
        return status.isTestResultHealthCardAvailable() && status.hasResultedTest();
    }
}
