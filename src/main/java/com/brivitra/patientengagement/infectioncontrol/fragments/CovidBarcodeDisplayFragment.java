/*
 * Shows a patient's COVID vaccination and test-result health card barcodes, and explains through
 * banners why some barcodes are missing. newInstance packs the patient context, the available
 * record types, the two organizations and the status into arguments. onViewCreated runs
 * setUpContent, which reads those arguments and sets text, theme, banners and layout from them
 * before it starts an asynchronous barcode request. The loading view stays up until that request
 * finishes: success fills both barcode containers, reveals the scroll view and binds the
 * onboarding link, while failure shows only the error text. hasVaccineOrg and hasTestResultOrg
 * gate most choices, and each needs both its record type in the set and a non-null organization.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.model.BannerType;
import com.brivitra.patientengagement.infectioncontrol.model.HealthCardBarcodes;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.model.ResourceLink;
import com.brivitra.patientengagement.infectioncontrol.model.TestResult;
import com.brivitra.patientengagement.infectioncontrol.model.TestStatus;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.BarcodeView;
import com.brivitra.patientengagement.infectioncontrol.views.CovidTestStatusRow;
import com.brivitra.patientengagement.infectioncontrol.views.VaccineStatusRow;

import java.util.HashSet;

/**
 * Keeps the bound views and the unpacked arguments in fields, because the barcode callback and
 * click handlers run after onViewCreated has returned.
 */
public class CovidBarcodeDisplayFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and loadArguments reads back, so the two must stay in
     * step.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_AVAILABLE_HEALTH_CARDS = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_AVAILABLE_HEALTH_CARDS";
    private static final String KEY_VACCINE_ORG = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_VACCINE_ORG";
    private static final String KEY_TEST_RESULT_ORG = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_TEST_RESULT_ORG";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_COVID_STATUS";
    private View loadingView;
    private View rootView;
    private NestedScrollView scrollView;
    private TextView introText;
    private LinearLayout vciContainer;
    private TextView vciLink;
    private ImageView vciLinkIcon;

    private TextView vaccinationHeaderTitle;
    private ImageView vaccinationHeaderIcon;
    private BannerCardView vaccinationBannerCard;
    private CardView vaccinationCard;
    private LinearLayout vaccinationBarcodeContainer;
    private TextView vaccinationStatus;
    private ImageView externalVaccineIcon;
    private PatientContext patientContext;
    /**
     * hasVaccineOrg and hasTestResultOrg call contains on this set directly, so it must be loaded
     * before either runs.
     */
    private HashSet<InfectionControlActions.CovidRecordType> availableHealthCards;
    private PEOrganizationInfo vaccineOrg;

    private TextView testResultsHeaderTitle;
    private ImageView testResultsHeaderIcon;
    private BannerCardView testResultBannerCard;
    private CardView testResultCard;
    private LinearLayout testResultBarcodeContainer;
    private TextView testResultStatus;
    private ImageView externalTestIcon;
    private TextView errorText;
    private PEOrganizationInfo testResultOrg;
    /**
     * bindText and updateBanners read this status without a null test, so it must be supplied
     * through newInstance.
     */
    private InfectionControlStatus covidStatus;

    /**
     * Puts every key into the bundle even when a value is null, so the containsKey test in
     * loadArguments passes whenever the fragment was built here. Either organization may be null,
     * and the has-org checks then treat that section as absent.
     */
    public static CovidBarcodeDisplayFragment newInstance(PatientContext patientContext, HashSet<InfectionControlActions.CovidRecordType> availableHealthCards, PEOrganizationInfo vaccineOrg, PEOrganizationInfo testResultOrg, InfectionControlStatus covidStatus) {
        CovidBarcodeDisplayFragment result = new CovidBarcodeDisplayFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putSerializable(KEY_AVAILABLE_HEALTH_CARDS, availableHealthCards);
        args.putParcelable(KEY_VACCINE_ORG, vaccineOrg);
        args.putParcelable(KEY_TEST_RESULT_ORG, testResultOrg);
        args.putSerializable(KEY_COVID_STATUS, covidStatus);

        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself. The view is
        // kept in rootView because every later lookup goes through that field rather than through
        // the view parameter.
        rootView = inflater.inflate(R.layout.covid_barcode_display_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = rootView.findViewById(R.id.covid_qr_display_scrollview);
        introText = rootView.findViewById(R.id.covid_qr_display_intro_text);
        vciContainer = rootView.findViewById(R.id.covid_qr_display_vci_container);
        vciLink = rootView.findViewById(R.id.covid_qr_display_vci_link);
        vciLinkIcon = rootView.findViewById(R.id.covid_qr_display_vci_link_icon);

        vaccinationHeaderTitle = rootView.findViewById(R.id.covid_qr_display_vaccination_header_title);
        vaccinationHeaderIcon = rootView.findViewById(R.id.covid_qr_display_vaccination_header_icon);
        vaccinationBannerCard = rootView.findViewById(R.id.covid_qr_display_vaccination_banner_card);
        vaccinationCard = rootView.findViewById(R.id.covid_qr_display_vaccination_card);
        vaccinationBarcodeContainer = rootView.findViewById(R.id.covid_qr_display_vaccination_barcode_container);
        vaccinationStatus = rootView.findViewById(R.id.covid_qr_display_vaccination_status);
        externalVaccineIcon = rootView.findViewById(R.id.covid_qr_display_external_vacc_icon);

        testResultsHeaderTitle = rootView.findViewById(R.id.covid_qr_display_test_results_header_title);
        testResultsHeaderIcon = rootView.findViewById(R.id.covid_qr_display_test_results_header_icon);
        testResultBannerCard = rootView.findViewById(R.id.covid_qr_display_test_result_banner_card);
        testResultCard = rootView.findViewById(R.id.covid_qr_display_test_result_card);
        testResultBarcodeContainer = rootView.findViewById(R.id.covid_qr_display_test_result_barcode_container);
        testResultStatus = rootView.findViewById(R.id.covid_qr_display_test_result_status);
        externalTestIcon = rootView.findViewById(R.id.covid_qr_display_external_test_icon);

        errorText = rootView.findViewById(R.id.covid_qr_display_error);
        loadingView = rootView.findViewById(R.id.covid_qr_loadingview);
        // The loading view covers the content until displayBarcodes or showLoadError swaps the
        // visibility when the request completes.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        setUpContent();
    }

    /**
     * loadArguments must run first because each later step reads the fields it fills.
     * fetchBarcodes runs last, so its callbacks find the views already bound and themed.
     * updateBanners hides the onboarding container, and only onBarcodesLoaded can show it again.
     */
    private void setUpContent() {
        loadArguments();
        setUpExternalLinks();
        bindText();
        applyTheme();
        updateBanners();
        applyRightToLeftLayout();
        fetchBarcodes();
    }

    private void applyRightToLeftLayout() {
        // Adjust the vaccination and test result columns for right-to-left layouts
        if (LocaleUtil.isRightToLeft(getContext())) {
            // clone copies the current constraints from the layout, the two bias changes edit that
            // copy, and applyTo writes it back. A bias of 1.0 pushes each content view fully to
            // one end of its horizontal constraint pair, where 0.5 would centre it.
            ConstraintLayout layout = rootView.findViewById(R.id.covid_qr_display_constraintlayout);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.setHorizontalBias(R.id.covid_qr_display_vaccination_content, 1.0f);
            set.setHorizontalBias(R.id.covid_qr_display_test_result_content, 1.0f);
            set.applyTo(layout);
        }
    }

    private void fetchBarcodes() {
        // When a section has no usable organization, its flag is false and its id is null. For
        // example, an external vaccine org with no TEST_RESULT type gives true, the vaccine id,
        // false and null.
        boolean isVaccineExternal = hasVaccineOrg() && vaccineOrg.isExternal();
        String vaccineOrgId = hasVaccineOrg() ? vaccineOrg.getOrganizationID() : null;
        boolean isTestResultOrgExternal = hasTestResultOrg() && testResultOrg.isExternal();
        String testResultOrgId = hasTestResultOrg() ? testResultOrg.getOrganizationID() : null;
        WebService<HealthCardBarcodes> request = HealthCardBarcodes.loadBarcodes(patientContext,
                isVaccineExternal, vaccineOrgId, isTestResultOrgExternal, testResultOrgId);
        // Both listeners are attached before run() starts the request.
        request.setCompleteListener(this::onBarcodesLoaded);
        request.setErrorListener(this::showLoadError);
        request.run();
    }

    /**
     * The exception is not inspected. The scroll view stays GONE, so after a failure only the
     * error text is visible.
     */
    private void showLoadError(WebServiceFailedException exception) {
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    private void onBarcodesLoaded(HealthCardBarcodes response) {
        // The barcodes are drawn first, then the onboarding link from the same response is bound.
        displayBarcodes(response);
        bindOnboardingLink(response.getLearnMoreLink());
    }

    private void bindOnboardingLink(ResourceLink onboardingUrl) {
        // The link is shown only when the resource exists and both its name and its URL contain
        // non-blank text. A named link with a blank URL, for example, keeps the container hidden.
        if (onboardingUrl == null || StringUtils.isNullOrWhiteSpace(onboardingUrl.getName()) || StringUtils.isNullOrWhiteSpace(onboardingUrl.getUrl())) {
            vciContainer.setVisibility(View.GONE);
        } else {
            vciContainer.setVisibility(View.VISIBLE);
            String linkText = onboardingUrl.getName();
            vciLink.setText(linkText);
            // The link name is passed into the accessibility string, so screen readers announce it
            // together with the note from that string.
            vciLink.setContentDescription(getString(R.string.wp_infection_control_external_onboarding_link_accessibility_note, linkText));
            vciLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this response's link, so each later response replaces
                    // the listener along with the text.
                    WebUtil.launchBrowser(getActivity(), onboardingUrl.getUrl());
                }
            });
        }
    }

    private void loadArguments() {
        // Without arguments or the context key, every field stays null, and later steps that read
        // covidStatus or availableHealthCards would then fail.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            // This cast is unchecked; it relies on newInstance having stored a HashSet of
            // CovidRecordType under this key.
            availableHealthCards = (HashSet<InfectionControlActions.CovidRecordType>) getArguments().getSerializable(KEY_AVAILABLE_HEALTH_CARDS);
            vaccineOrg = getArguments().getParcelable(KEY_VACCINE_ORG);
            testResultOrg = getArguments().getParcelable(KEY_TEST_RESULT_ORG);
            covidStatus = (InfectionControlStatus) getArguments().getSerializable(KEY_COVID_STATUS);
        }
    }

    private void setUpExternalLinks() {
        // The info icon is hidden only for an available, internal organization. A missing
        // organization also shows the icon, and tapping it then passes that null organization to
        // showOrganizationInfo.
        if (!hasVaccineOrg() || vaccineOrg.isExternal()) {
            externalVaccineIcon.setVisibility(View.VISIBLE);
            externalVaccineIcon.setOnClickListener(this::onVaccineInfoClicked);
        } else {
            externalVaccineIcon.setVisibility(View.GONE);
        }

        if (!hasTestResultOrg() || testResultOrg.isExternal()) {
            externalTestIcon.setVisibility(View.VISIBLE);
            externalTestIcon.setOnClickListener(this::onTestResultInfoClicked);
        } else {
            externalTestIcon.setVisibility(View.GONE);
        }
    }

    private void bindText() {
        //Intro Text
        introText.setText(getString(R.string.wp_infection_control_qr_display_intro_text));

        //Vaccination Card
        vaccinationHeaderTitle.setText(getString(R.string.wp_infection_control_qr_display_vaccinations_title));

        // With partial generation, the count of fully reconciled vaccines is used both to pick the
        // plural form and as the format argument. For example, a count of 1 selects the singular
        // form and fills in 1.
        if (covidStatus.getVaccinationHealthCardBanner().isPartialGeneration()) {
            int skewedVaccinationDoses = covidStatus.countFullyReconciledVaccines();
            String partialSkewVaccineStatusString = getResources().getQuantityString(
                    R.plurals.wp_infection_control_qr_display_vaccination_skew_status,
                    skewedVaccinationDoses,
                    skewedVaccinationDoses);
            vaccinationStatus.setText(partialSkewVaccineStatusString);
        } else {
            String vaccineStatusText = VaccineStatusRow.getVaccineStatusText(getContext(), covidStatus.getVaccineStatus(), covidStatus.getVaccineDosesAdministered(), covidStatus.getVaccineDosesRequired());
            vaccinationStatus.setText(vaccineStatusText);
            // The completed colour is applied only when the status is Completed and the
            // green-light flag is set. Otherwise the text keeps the colour from the layout.
            if (covidStatus.getVaccineStatus() == VaccineStatus.Completed && covidStatus.isShowVaccineGreenLight()) {
                vaccinationStatus.setTextColor(InfectionControlActions.vaccineCompletedColor);
            }
        }

        //Test Result Card
        testResultsHeaderTitle.setText(getString(R.string.wp_infection_control_qr_display_test_results_title));
        // Only the first supporting test result feeds the summary, and an empty list passes null
        // instead.
        TestResult testResult = covidStatus.getSupportingTestResults().isEmpty() ? null : covidStatus.getSupportingTestResults().get(0);
        String statusSummary = CovidTestStatusRow.getTestStatusSummary(getContext(), covidStatus.getTestingStatus(), testResult);
        testResultStatus.setText(statusSummary);
        // The detected colour is set only for Detected. Other statuses keep the layout colour.
        if (covidStatus.getTestingStatus() == TestStatus.Detected) {
            testResultStatus.setTextColor(InfectionControlActions.testDetectedColor);
        }
    }

    protected void applyTheme() {
        // Without a theme, this returns at once and every view keeps its layout colours.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
        vciLink.setTextColor(linkColor);
        vciLinkIcon.setColorFilter(linkColor);
        if (LocaleUtil.isRightToLeft(getContext())) {
            // A scale of -1 on the x axis mirrors the link icon horizontally for right-to-left
            // locales.
            vciLinkIcon.setScaleX(-1.0F);
        }
        int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
        vaccinationHeaderTitle.setTextColor(headerTextColor);
        testResultsHeaderTitle.setTextColor(headerTextColor);

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        vaccinationHeaderIcon.setColorFilter(tintColor);
        testResultsHeaderIcon.setColorFilter(tintColor);
    }

    /**
     * With no root view, this returns before hiding the loading view, so the loading view stays
     * up. Without a theme the barcodes keep their default colours. Both containers are cleared
     * first so a repeated call does not stack duplicate barcodes.
     */
    protected void displayBarcodes(HealthCardBarcodes response) {
        // The theme is read once for all barcodes and may be null, which is passed through to each
        // BarcodeView.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (rootView == null) {
            return;
        }

        vaccinationBarcodeContainer.removeAllViews();
        testResultBarcodeContainer.removeAllViews();

        //Vaccination barcodes
        int index = 1;
        // index counts from 1 for the set label. Labels appear only when there is more than one
        // barcode. For three barcodes the arguments are 1 and 3, then 2 and 3, then 3 and 3; a
        // single barcode gets a null label.
        for (byte[] barcodeData : response.getVaccineBarcodes()) {
            Bitmap icon = HealthCardBarcodes.decodeBarcode(barcodeData);
            BarcodeView barcodeView = new BarcodeView(getContext());
            String label = null;
            if (response.getVaccineBarcodes().size() > 1) {
                String setNumber = String.valueOf(index);
                String maxSetNumber = String.valueOf(response.getVaccineBarcodes().size());
                label = getString(R.string.wp_infection_control_qr_display_vaccination_set_number, setNumber, maxSetNumber);
            }
            barcodeView.setBarcode(icon, label);
            barcodeView.applyTheme(theme);
            barcodeView.setAccessibilityLabel(getString(R.string.wp_infection_control_qr_display_vaccination_barcode_accessibility_label));
            vaccinationBarcodeContainer.addView(barcodeView);
            index++;
        }

        //Test result barcodes
        index = 1;
        // Built the same way as the vaccination barcodes, with its own index restarted at 1 and
        // its own label and accessibility strings.
        for (byte[] barcodeData : response.getTestResultsBarcodes()) {
            Bitmap icon = HealthCardBarcodes.decodeBarcode(barcodeData);
            BarcodeView barcodeView = new BarcodeView(getContext());
            String label = null;
            if (response.getTestResultsBarcodes().size() > 1) {
                String setNumber = String.valueOf(index);
                String maxSetNumber = String.valueOf(response.getTestResultsBarcodes().size());
                label = getString(R.string.wp_infection_control_qr_display_test_result_set_number, setNumber, maxSetNumber);
            }
            barcodeView.setBarcode(icon, label);
            barcodeView.applyTheme(theme);
            barcodeView.setAccessibilityLabel(getString(R.string.wp_infection_control_qr_display_test_result_barcode_accessibility_label));
            testResultBarcodeContainer.addView(barcodeView);
            index++;
        }

        // Both containers are asked to redraw after their children have been replaced.
        vaccinationBarcodeContainer.invalidate();
        testResultBarcodeContainer.invalidate();

        // This is the only place the scroll view becomes visible, so the content appears only
        // after barcodes have loaded.
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void updateBanners() {
        // The onboarding container starts hidden; bindOnboardingLink decides its visibility once
        // the response arrives.
        vciContainer.setVisibility(View.GONE);

        // Without a vaccine organization, the card is hidden but the header stays whenever there
        // is a banner to explain the gap.
        if (!hasVaccineOrg()) {
            vaccinationCard.setVisibility(View.GONE);
            if (covidStatus.getVaccinationHealthCardBanner() == BannerType.NoBanner) {
                // Without a banner there is nothing left to show under the header, so hide it too.
                vaccinationHeaderIcon.setVisibility(View.GONE);
                vaccinationHeaderTitle.setVisibility(View.GONE);
            }
        }

        // NoBanner and any value without a case leave the banner card as the layout set it.
        // OrgUnsupportedBanner reads the organization name from vaccineOrg, so that case needs a
        // non-null organization.
        switch (covidStatus.getVaccinationHealthCardBanner()) {
            case OrgUnsupportedBanner:
                showBarcodeUnavailableBanner(vaccinationBannerCard, vaccineOrg);
                break;
            case AllUnavailableBanner:
                showBanner(vaccinationBannerCard,
                        getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title),
                        getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available));
                break;
            case SomeUnavailableBanner:
                showBanner(vaccinationBannerCard,
                        getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title),
                        getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included));
                break;
            case AllUnreconciledBanner:
                showBanner(vaccinationBannerCard,
                        getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title),
                        getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available));
                break;
            case SomeUnreconciledBanner:
                showBanner(vaccinationBannerCard,
                        getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title),
                        getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included));
                break;
        }

        if (!hasTestResultOrg()) {
            testResultCard.setVisibility(View.GONE);
            if (covidStatus.getTestResultHealthCardBanner() == BannerType.NoBanner) {
                // Without a banner there is nothing left to show under the header, so hide it too.
                testResultsHeaderIcon.setVisibility(View.GONE);
                testResultsHeaderTitle.setVisibility(View.GONE);

            }
        }
        // OrgUnsupportedBanner is the only banner type handled for test results; every other value
        // leaves the test banner card unchanged.
        switch (covidStatus.getTestResultHealthCardBanner()) {
            case OrgUnsupportedBanner:
                showBarcodeUnavailableBanner(testResultBannerCard, testResultOrg);
                break;
        }
    }

    /**
     * The banner is skipped when the fragment has no context, as happens when it is detached.
     */
    private void showBanner(BannerCardView bannerCardView, String title, String description) {
        if (getContext() != null) {
            InfectionControlActions.showBanner(getContext(), bannerCardView, title, description);
        }
    }

    private void showBarcodeUnavailableBanner(BannerCardView bannerCardView, PEOrganizationInfo org) {
        // The organization name is formatted into the description, so org must not be null here.
        // The info drawable is loaded with a null theme.
        bannerCardView.setContent(getString(R.string.wp_infection_control_barcode_unavailable_banner_title),
                getString(R.string.wp_infection_control_barcode_unavailable_banner_description, org.getOrganizationName()),
                ResourcesCompat.getDrawable(getResources(), R.drawable.info_button, null));
        // Branded colours are applied only when a theme exists, but the banner is made visible
        // either way.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            bannerCardView.setColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        bannerCardView.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the test-result record type is in the set and an organization was supplied.
     * Either condition alone is not enough.
     */
    private boolean hasTestResultOrg() {
        return availableHealthCards.contains(InfectionControlActions.CovidRecordType.TEST_RESULT) && testResultOrg != null;
    }

    /**
     * Same rule as hasTestResultOrg, applied to the vaccine record type and vaccineOrg.
     */
    private boolean hasVaccineOrg() {
        return availableHealthCards.contains(InfectionControlActions.CovidRecordType.VACCINE) && vaccineOrg != null;
    }

    /**
     * Registered only by setUpExternalLinks, and only while the vaccine info icon is visible.
     */
    private void onVaccineInfoClicked(View view) {
        InfectionControlActions.showOrganizationInfo(getContext(), vaccineOrg);
    }

    /**
     * Registered only by setUpExternalLinks, and only while the test info icon is visible.
     */
    private void onTestResultInfoClicked(View view) {
        InfectionControlActions.showOrganizationInfo(getContext(), testResultOrg);
    }
}
