/*
 * Shows one patient's COVID vaccine, test and screening status on a single scrollable screen, and
 * offers actions on that status. onViewCreated binds the views and subscribes to an
 * activity-scoped view model. Each status it delivers lands in onChanged, which stores it in
 * covidStatus and calls populate. populate rebuilds the rows, history link, resource list and
 * bottom buttons from the patient's security points and what the status contains. The export
 * button opens a dialog that either fetches a vaccine PDF, polling while the server is still
 * generating it, or opens a wallet-export screen. Most handlers read covidStatus, so they run only
 * after a status has arrived.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidWebServiceFactory;
import com.brivitra.patientengagement.infectioncontrol.model.BannerType;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlViewModel;
import com.brivitra.patientengagement.infectioncontrol.model.ResourceLink;
import com.brivitra.patientengagement.infectioncontrol.model.TestResult;
import com.brivitra.patientengagement.infectioncontrol.model.VaccinePdfInfo;
import com.brivitra.patientengagement.infectioncontrol.model.VaccinePdfResult;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusRowView;
import com.brivitra.patientengagement.infectioncontrol.views.CovidTestStatusRow;
import com.brivitra.patientengagement.infectioncontrol.views.VaccineStatusRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This fragment view is the main display of the overall COVID vaccine and screening status
 */
public class CovidStatusFragment extends Fragment implements Observer<InfectionControlStatus> {
    /**
     * Bundle keys under which newInstance stores its arguments; onCreate reads them back with the
     * same keys.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_HAS_LABDETAIL_SECURITY = ".infectioncontrol.CovidStatusFragment.KEY_HAS_LABDETAIL_SECURITY";
    private static final String KEY_TITLE = ".infectioncontrol.CovidStatusFragment.KEY_TITLE";
    /**
     * Security point looked up on the patient in onViewCreated; it gates the questionnaire
     * screening row, the screening link and the screening history.
     */
    private static String SECURITY_POINT_GENERAL_QUESTIONNAIRE = "GENERALQUESTIONNAIRE";
    /**
     * Request code passed when the screening deep link is started; onActivityResult compares
     * against it to decide whether to reload the status.
     */
    private static int REQUEST_CODE_DEEP_LINK = 0x2FF;


    private View rootView;
    private FrameLayout loadingFrame;
    private View loadingView;
    private View errorView;
    private ScrollView contentRoot;

    private PersonImageView patientPhoto;
    private TextView patientNameText;
    private TextView patientDobText;
    private LinearLayout detailRows;
    private VaccineStatusRow bannerView;
    private View screeningDivider;
    private LinearLayout screeningLink;
    private ImageView screeningLinkImage;
    private TextView screeningLinkText;
    private ImageView historyLinkImage;
    private TextView historyLinkText;
    private LinearLayout historyLink;
    private TextView resourcesHeader;
    private RecyclerView resourcesList;
    private BottomButton scanQrButton;
    private BottomButton exportButton;
    /**
     * The exact listener instance registered on the export button's view tree observer, kept so
     * that addLayoutListener and onStop can remove that same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener bottomPaddingListener;
    /**
     * Resource links taken from the latest status in populate; the adapter reads this field for
     * its item count and for binding each row.
     */
    private List<ResourceLink> resources;
    private String title;

    /**
     * Counts polling retries for the vaccine PDF. It is reset in onCreate and when a new download
     * asks the server for the record.
     */
    private int downloadAttempts;
    /**
     * Cached result of InfectionControlActions.canExportWallet, set in populate before the buttons
     * are set up; it controls the scan button's visibility and whether the share dialog offers
     * wallet export.
     */
    private boolean canExportWallet;
    /**
     * Latest status delivered by the view model, null until the first onChanged. A successfully
     * generated PDF record is stored on it so that a later export opens the document without a new
     * request.
     */
    private InfectionControlStatus covidStatus;
    private InfectionControlViewModel viewModel;
    private PatientContext patientContext;
    /**
     * The lab-detail flag comes from the fragment arguments; the questionnaire and immunizations
     * flags come from the patient's security points in onViewCreated and stay false when there is
     * no patient.
     */
    private boolean hasLabDetailSecurity;
    private boolean hasGeneralQuestionnaireSecurity;
    private boolean hasImmunizationsSecurity;

    /**
     * Host that launches drill-down and alert fragments; it stays null if the attached context
     * does not implement IComponentHost.
     */
    private IComponentHost componentHost;
    /**
     * Theme of the current organization, loaded in applyTheme and passed to every status row when
     * it is bound, so it may be null.
     */
    private IPETheme theme;

    /**
     * Packs the patient context, lab-detail flag and title into the argument bundle, so they
     * survive re-creation of the fragment and are read in onCreate.
     */
    public static CovidStatusFragment newInstance(PatientContext patientContext, boolean hasLabDetailSecurity, String title) {
        CovidStatusFragment rv = new CovidStatusFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        b.putBoolean(KEY_HAS_LABDETAIL_SECURITY, hasLabDetailSecurity);
        b.putString(KEY_TITLE, title);
        rv.setArguments(b);
        return rv;
    }

    //region lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_status_fragment, container, false);
        return rootView;
    }

    /**
     * Shows the support action bar on every resume, but only when the fragment is hosted by an
     * AppCompatActivity that has one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getContext() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getContext();
            if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().show();
            }
        }
    }

    /**
     * Keeps the host for navigation only when the activity implements IComponentHost; otherwise
     * componentHost is left unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    /**
     * Arguments are read only when the patient context key is present; otherwise the patient
     * context stays null, the lab flag false and the title null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            hasLabDetailSecurity = getArguments().getBoolean(KEY_HAS_LABDETAIL_SECURITY, false);
            title = getArguments().getString(KEY_TITLE);
            downloadAttempts = 0;
        }
    }

    /**
     * When a status is already held, for example on coming back from a drill-down screen, the
     * screen is rebuilt at once. This also re-adds the layout listener that onStop removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (covidStatus != null) {
            populate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout listener sits on the window's observer, which outlives this fragment's view,
        // so it goes while the view is still attached. populate adds it again on start.
        exportButton.getViewTreeObserver().removeOnGlobalLayoutListener(bottomPaddingListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity title is replaced only with a non-blank title from the arguments.
        if (getActivity() != null && !StringUtils.isNullOrWhiteSpace(title)) {
            getActivity().setTitle(title);
        }

        loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        loadingFrame = view.findViewById(R.id.wp_covid_status_loading_frame);
        errorView = view.findViewById(R.id.wp_covid_status_errortext);
        contentRoot = view.findViewById(R.id.wp_covid_status_content_root);
        patientPhoto = view.findViewById(R.id.wp_covid_status_card_patient_photo);
        patientNameText = view.findViewById(R.id.wp_covid_status_card_patient_name);
        patientDobText = view.findViewById(R.id.wp_covid_status_card_patient_dob);
        detailRows = view.findViewById(R.id.wp_covid_status_detail_rows);
        historyLink = view.findViewById(R.id.wp_covid_status_view_history_link);
        historyLinkImage = view.findViewById(R.id.wp_covid_status_view_history_link_image);
        historyLinkText = view.findViewById(R.id.wp_covid_status_view_history_link_text);
        screeningDivider = view.findViewById(R.id.wp_covid_status_screening_link_divider);
        screeningLink = view.findViewById(R.id.wp_covid_status_screening_link);
        screeningLinkText = view.findViewById(R.id.wp_covid_status_screening_link_text);
        screeningLinkImage = view.findViewById(R.id.wp_covid_status_screening_link_image);
        resourcesHeader = view.findViewById(R.id.wp_covid_status_resources_list_header);
        resourcesList = view.findViewById(R.id.wp_covid_status_resources_list);

        // Without a patient, both security flags stay false, so populate shows neither the vaccine
        // banner nor any questionnaire content.
        if (patientContext != null && patientContext.getPatient() != null) {
            patientPhoto.setPerson(patientContext.getPatient(), 64);
            hasGeneralQuestionnaireSecurity = patientContext.getPatient().hasSecurityPoint(SECURITY_POINT_GENERAL_QUESTIONNAIRE);
            hasImmunizationsSecurity = patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");
        }

        resourcesList.setAdapter(resourcesAdapter);
        resourcesList.setLayoutManager(new LinearLayoutManager(getContext()));

        scanQrButton = view.findViewById(R.id.wp_covid_status_scan_qr_codes);
        exportButton = view.findViewById(R.id.wp_covid_status_export);

        // Until the first status arrives, the loading view is shown and the content is hidden;
        // populate reverses both.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (contentRoot != null) {
            contentRoot.setVisibility(View.GONE);
        }

        // The view model is scoped to the activity, so its status outlives this fragment's view.
        // Observing with the view lifecycle owner holds back delivery until the view is started
        // and drops the observer when the view is destroyed, so applyTheme below runs before the
        // first populate.
        viewModel = ViewModelProviders.of(getActivity()).get(InfectionControlViewModel.class);
        viewModel.getStatus(patientContext).observe(getViewLifecycleOwner(), this);
        applyTheme();
    }
    //endregion

    //region webservice

    private void requestDocument() {
        // A PDF can only be requested for the organization on the status's vaccine info; without
        // it the user gets the failure alert and no request is sent.
        final PEOrganizationInfo orgInfo = covidStatus.getVaccineStatusOrganizationInfo();
        if (orgInfo == null) {
            showError(getString(R.string.wp_infection_control_download_failed));
            return;
        }
        // Builds one download call for the vaccine PDF. Its reply goes to handleDocumentResponse
        // and its failure to onDownloadFailed. Loading is shown, with a TalkBack announcement,
        // before the call runs, and this happens again on each polling retry.
        WebService<VaccinePdfResult> service = CovidWebServiceFactory.getInstance()
                .createDownloadService(patientContext, orgInfo.isExternal(), orgInfo.getOrganizationID());
        service.setCompleteListener(response -> {
            handleDocumentResponse(response);
        });
        service.setErrorListener(error -> {
            onDownloadFailed(error);
        });
        showLoading();
        service.run();
    }

    /**
     * Every service failure ends the same way, with loading hidden and the generic download-failed
     * alert; the error details are not shown.
     */
    private void onDownloadFailed(WebServiceFailedException error) {
        // A reply that comes after the fragment left its activity has no screen to report to.
        if (getContext() == null) {
            return;
        }
        showError(getString(R.string.wp_infection_control_download_failed));
    }

    private void onDocumentResult(VaccinePdfInfo vpiRecord) {
        // A reply that comes after the fragment left its activity has no screen to report to.
        if (getContext() == null) {
            return;
        }
        if (vpiRecord == null) {
            showError(getString(R.string.wp_infection_control_download_failed));
            return;
        }

        // Only a generated document with a non-blank id opens. A record still being generated
        // schedules another request. Any other document status, and a generated record without an
        // id, ends in the failure alert.
        switch (vpiRecord.getDocumentStatus()) {
            case DocumentGenerated:
                if (!StringUtils.isNullOrWhiteSpace(vpiRecord.getDocumentId())) {
                    // Caching the record on the status lets downloadRecord open this document
                    // directly next time instead of asking the server again.
                    covidStatus.setVaccinePdfInfo(vpiRecord);
                    openDocument(vpiRecord.getDocumentId());
                    hideLoading();
                    return;
                }
                showError(getString(R.string.wp_infection_control_download_failed));
                break;
            case GeneratingDocument:
                // downloadRecord starts the count at 0, and retryDownload increments it before
                // each request, so the reply to request k sees k-1. Replies to requests 1 through
                // 10 schedule a retry; the reply to request 11 sees 10 and shows the taking-long
                // message. That is 11 requests, each one second after the previous reply.
                if (downloadAttempts < 10) {
                    final CovidStatusFragment me = this;
                    // Polling stops once the fragment has left its activity.
                    new Handler().postDelayed(() -> { if (me.getContext() != null) me.retryDownload(); }, 1000);
                } else {
                    showError(getString(R.string.wp_infection_control_download_taking_long));
                }
                break;
            default:
                showError(getString(R.string.wp_infection_control_download_failed));
                return;
        }
    }

    private void handleDocumentResponse(VaccinePdfResult response) {
        // An empty reply is a failed download, as a record without info is.
        onDocumentResult(response != null ? response.getVaccinePdfInfo() : null);
    }

    //endregion

    //region Population

    private void addBannerRow(InfectionControlStatus status, boolean supportedSecurity) {
        VaccineStatusRow bannerRow = new VaccineStatusRow(getContext(), patientContext);
        bannerRow.bindVaccineStatus(status, supportedSecurity, theme);
        bannerView = bannerRow;
        detailRows.addView(bannerRow);
        // populate passes covidStatus as status, so reading the field here sees the same object.
        boolean hasBanner = covidStatus.getVaccinationHealthCardBanner() != BannerType.NoBanner;
        boolean bannerShouldExpand = hasBanner && InfectionControlActions.canExportWallet(status, patientContext);
        if (bannerShouldExpand) {
            bannerView.toggleSubtext();
        }
    }

    /**
     * Appends the questionnaire status row; populate calls it only when the questionnaire section
     * is permitted and the status has a screening link.
     */
    private void addStatusRow(InfectionControlStatus status) {
        CovidStatusRowView statusRow = new CovidStatusRowView(getContext());
        statusRow.bindStatus(status, theme);
        detailRows.addView(statusRow);
    }

    /**
     * Appends the test result row, passing whether the questionnaire section also shows; populate
     * calls it only with lab-detail security.
     */
    private void addScreeningRow(InfectionControlStatus status, boolean questionnaireSecurity) {
        CovidTestStatusRow covidTestRow = new CovidTestStatusRow(getContext());
        covidTestRow.bindCovidStatus(status, questionnaireSecurity, theme);
        detailRows.addView(covidTestRow);
    }

    /**
     * Rebuilds the whole screen from covidStatus. It runs on every status change and on every
     * start, so it first clears the old rows and re-registers the layout listener to avoid
     * duplicates. A null status shows the error text and hides the content.
     */
    private void populate() {
        //always hide the loading view
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (covidStatus == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (contentRoot != null) {
                contentRoot.setVisibility(View.GONE);
            }
            return;
        } else {
            if (contentRoot != null) {
                contentRoot.setVisibility(View.VISIBLE);
            }
        }

        patientNameText.setText(covidStatus.getPatientDisplayName());

        Date dob = covidStatus.getPatientDob();

        if (dob != null) {
            final String dobString = DateUtil.getDateString(covidStatus.getPatientDob(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            patientDobText.setText(getString(R.string.wp_infection_control_dateofbirth_label, dobString));
            patientDobText.setContentDescription(getString(R.string.wp_infection_control_dateofbirth_accessibility_label, dobString));

        } else {
            patientDobText.setVisibility(View.GONE);
        }
        // Rows are cleared before being rebuilt; without this, each repeat call from onStart or
        // onChanged would append a second set.
        detailRows.removeAllViews();

        // Each section needs both the patient's permission and matching data. For example, a
        // patient with the IMMUNIZATIONS point but a status without vaccine status gets no banner.
        // The questionnaire point counts only when the status has a screening link.
        boolean supportedLabDetailSecurity = hasLabDetailSecurity;
        boolean supportedQuestionnaireSecurity = hasGeneralQuestionnaireSecurity && covidStatus.hasEpicHttpLink();
        boolean supportedImmunizationsSecurity = hasImmunizationsSecurity && covidStatus.hasVaccineStatus();

        if (supportedImmunizationsSecurity) {
            // Rows are added in a fixed order: banner, then test results, then questionnaire
            // status.
            addBannerRow(covidStatus, supportedLabDetailSecurity || supportedQuestionnaireSecurity);
        }

        if (supportedLabDetailSecurity) {
            addScreeningRow(covidStatus, supportedQuestionnaireSecurity);
        }

        if (supportedQuestionnaireSecurity) {
            addStatusRow(covidStatus);
            setupScreeningLink(covidStatus);
        } else {
            screeningLink.setVisibility(View.GONE);
            screeningDivider.setVisibility(View.GONE);

        }

        // The history link appears when either kind of history is permitted and present. For
        // example, lab security with a resulted test is enough even if there are no previous
        // screening submissions.
        boolean hasHistoricalTests = supportedLabDetailSecurity && covidStatus.hasResultedTest();
        boolean hasHistoricalScreening = supportedQuestionnaireSecurity &&
                covidStatus.getPreviousScreeningSubmissions() != null &&
                !covidStatus.getPreviousScreeningSubmissions().isEmpty();

        boolean hasHistory = hasHistoricalTests || hasHistoricalScreening;

        if (hasHistory) {
            // The click handler reads the covidStatus field when clicked, so it passes the latest
            // status to the history screen, not the one at setup.
            historyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CovidHistoryFragment f = CovidHistoryFragment.newInstance(patientContext, covidStatus);
                    componentHost.launchComponentFragment(f, NavigationType.DRILLDOWN);
                }
            });
            historyLink.setVisibility(View.VISIBLE);
        } else {
            historyLink.setVisibility(View.GONE);
        }

        // The adapter reads the resources field, so the list is assigned before
        // notifyDataSetChanged tells the adapter to re-read it.
        resources = covidStatus.getResourceLinks();
        resourcesAdapter.notifyDataSetChanged();

        // The resources header hides when the status has no resource links.
        resourcesHeader.setVisibility(resources.isEmpty() ? View.GONE : View.VISIBLE);

        // Computed before setupScanButton and setupExportButton, which both read the cached value.
        canExportWallet = InfectionControlActions.canExportWallet(covidStatus, patientContext);

        setupScanButton();
        setupExportButton();

        // On API 22 and later, screen readers visit the scan button before the export button and
        // the export button before the scrolling content, so the bottom buttons are reached first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            scanQrButton.setAccessibilityTraversalBefore(R.id.wp_covid_status_export);
            exportButton.setAccessibilityTraversalBefore(R.id.wp_covid_status_content_root);
        }

        // Registered last, after both buttons have their final visibility, because the padding
        // computation depends on which buttons are visible.
        addLayoutListener();
    }

    /**
     * Sums the heights of the visible bottom buttons plus a double general padding and applies the
     * sum as bottom padding on the resource list, so its last rows can scroll clear of the
     * floating buttons. For example, two visible 120 px buttons with a 32 px padding give 272 px;
     * a hidden button adds nothing.
     */
    private void updateBottomPadding() {
        int totalHeight = 0;

        if (scanQrButton.getVisibility() == View.VISIBLE) {
            totalHeight += scanQrButton.getHeight();
        }
        if (exportButton.getVisibility() == View.VISIBLE) {
            totalHeight += exportButton.getHeight();
        }

        //add some extra padding so the content isn't hidden behind the floating buttons
        totalHeight += (int) getResources().getDimension(R.dimen.wp_general_padding_double);

        resourcesList.setPadding(0, 0, 0, totalHeight);
    }

    private void addLayoutListener() {
        final CovidStatusFragment me = this;
        // Button heights are only known after layout, so the padding is recomputed on every global
        // layout of the export button rather than once here. populate runs again on every start
        // and status change, so the listener it added before is removed first.
        exportButton.getViewTreeObserver().removeOnGlobalLayoutListener(bottomPaddingListener);
        bottomPaddingListener = () -> {
            me.updateBottomPadding();
        };
        exportButton.getViewTreeObserver().addOnGlobalLayoutListener(bottomPaddingListener);
    }

    //endregion

    //region click handlers

    private void setupExportButton() {
        boolean showExportButton = isCovidPdfAvailable() || canExportWallet;
        exportButton.setVisibility(showExportButton ? View.VISIBLE : View.GONE);
        exportButton.setScrollView(contentRoot);
        exportButton.setOnClickListener(view -> {
            onExportClick(view);
        });
    }

    /**
     * The scan button drills into the barcode display through openCovidDetails.
     */
    private void setupScanButton() {
        //show the scan button only when wallet export is available
        scanQrButton.setVisibility(canExportWallet ? View.VISIBLE : View.GONE);

        scanQrButton.setScrollView(contentRoot);
        scanQrButton.setOnClickListener(view -> {
            onScanQrClick(view);
        });
    }

    private void onScanQrClick(View view) {
        openCovidDetails();
    }

    private void onExportClick(View view) {
        showShareDialog();
    }

    /**
     * Shows the screening link and its divider and looks up the deep-link API once, when the link
     * is set up. A click starts the status's screening link for a result, so onActivityResult can
     * reload the status afterwards. Nothing happens when the API is missing or the link is blank.
     */
    private void setupScreeningLink(final InfectionControlStatus status) {
        screeningLink.setVisibility(View.VISIBLE);
        screeningDivider.setVisibility(View.VISIBLE);
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        screeningLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deepLinkAPI != null && !StringUtils.isNullOrWhiteSpace(status.getScreeningEpicHttp())) {
                    Intent i = deepLinkAPI.makeIntentForActivity(status.getScreeningEpicHttp(), getContext());
                    startActivityForResult(i, REQUEST_CODE_DEEP_LINK);
                }
            }
        });
    }

    /**
     * The dialog reports only a position, so it is mapped back through the option list that
     * showShareDialog built in the same order. For example, when only wallet export is offered,
     * index 0 is HEALTH_WALLET_EXPORT.
     */
    private void onShareOptionSelected(int selectedOptionIndex, List<ShareOption> shareOptions) {
        ShareOption selectedOption = shareOptions.get(selectedOptionIndex);
        switch (selectedOption) {
            case DOWNLOAD_PDF:
                downloadRecord();
                break;
            case HEALTH_WALLET_EXPORT:
                openWalletExport();
                break;
        }
    }

    /**
     * Opens the cached document when an id is already known. Otherwise it resets the retry count
     * to 0, so each new download gets the full polling budget, and asks the server for the
     * document.
     */
    private void downloadRecord() {
        boolean vpiRecordExists = covidStatus.getVaccinePdfInfo() != null &&
                !StringUtils.isNullOrWhiteSpace(covidStatus.getVaccinePdfInfo().getDocumentId());
        if (vpiRecordExists) {
            openDocument(covidStatus.getVaccinePdfInfo().getDocumentId());
        } else {
            downloadAttempts = 0;
            requestDocument();
        }
    }

    /**
     * Opens the barcode display with the available record types and their organizations; it relies
     * on componentHost having been set in onAttach.
     */
    private void openCovidDetails() {
        CovidBarcodeDisplayFragment barcodeFragment = CovidBarcodeDisplayFragment.newInstance(patientContext, getRecordTypes(),
                getVaccineOrganization(), getTestResultOrganization(), covidStatus);
        componentHost.launchComponentFragment(barcodeFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Builds the labels and the options as two parallel lists in the same order, PDF first, then
     * wallet. With both allowed, PDF is at index 0 and wallet at index 1.
     */
    private void showShareDialog() {
        List<String> shareStrings = new ArrayList<>();
        final List<ShareOption> shareOptions = new ArrayList<>();

        if (isCovidPdfAvailable()) {
            shareStrings.add(getString(R.string.wp_infection_control_download_record_button_text));
            shareOptions.add(ShareOption.DOWNLOAD_PDF);
        }

        if (canExportWallet) {
            shareStrings.add(getString(R.string.wp_infection_control_wallet_export_button));
            shareOptions.add(ShareOption.HEALTH_WALLET_EXPORT);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.wp_infection_control_status_share_title))
                .setNegativeButton(getString(R.string.wp_infection_control_status_share_cancel), null)
                .setItems(shareStrings.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onShareOptionSelected(which, shareOptions);
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Share choices offered by the export dialog; onShareOptionSelected switches on them.
     */
    public enum ShareOption {
        DOWNLOAD_PDF,
        HEALTH_WALLET_EXPORT,
    }

    //endregion

    //region helpers

    private boolean isCovidPdfAvailable() {
        if (!covidStatus.isCanDownloadPdf()) {
            return false;
        }

        IPEOrganization currentOrg = patientContext.getOrganization();
        return currentOrg != null && currentOrg.isFeatureAvailable(SupportedFeature.COVID_PDF);
    }


    /**
     * Blank messages are dropped, and nothing is shown once the host or context is gone. Otherwise
     * the message is launched as an alert fragment with an empty title and an OK button.
     */
    private void showAlert(String message) {
        if (StringUtils.isNullOrWhiteSpace(message)) {
            return;
        }

        Context context = getContext();
        if (componentHost == null || context == null) {
            return;
        }

        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(context, theme, "", message, true);
        alert.addOKButton(context, null);
        componentHost.launchComponentFragment(alert, NavigationType.ALERT);
    }

    /**
     * Increments before requesting, so onDocumentResult compares the number of retries already
     * made against the limit of 10.
     */
    private void retryDownload() {
        downloadAttempts++;
        requestDocument();
    }

    /**
     * Acts only when both loading views are bound; it does not change the visibility of the
     * content.
     */
    private void hideLoading() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.GONE);
            loadingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both loading views and announces through TalkBack that the download is in progress.
     */
    private void showLoading() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.VISIBLE);
        }
        if (getContext() != null) {
            AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_infection_control_download_record_in_progress);
        }
    }

    /**
     * Hides loading before alerting, so a failed or too-slow download never leaves the spinner
     * running.
     */
    private void showError(String message) {
        hideLoading();
        showAlert(message);
    }

    /**
     * Builds an attachment deep link from the document id with a PDF extension. The organization
     * id is added only for an external vaccine organization. The link is launched for the patient;
     * without a context or the deep-link API, nothing happens.
     */
    private void openDocument(String documentId) {
        if (getContext() == null) {
            return;
        }
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI != null) {
            HashMap<String, String> linkVars = new HashMap<>();
            linkVars.put("dcsId", documentId);
            linkVars.put("dcsExt", "PDF");
            if (covidStatus.getVaccineStatusOrganizationInfo() != null &&
                    covidStatus.getVaccineStatusOrganizationInfo().isExternal()) {
                linkVars.put("org", covidStatus.getVaccineStatusOrganizationInfo().getOrganizationID());
            }
            String link = deepLinkAPI.constructEpicHttpDeepLinkUrl("attachment", linkVars);
            deepLinkAPI.launchActivity(getContext(), patientContext.getPatient(), link, null);
        }
    }

    /**
     * Collects the record types this patient can export; the set is empty when neither vaccines
     * nor test results qualify.
     */
    private HashSet<InfectionControlActions.CovidRecordType> getRecordTypes() {
        HashSet<InfectionControlActions.CovidRecordType> rv = new HashSet<>();
        if (InfectionControlActions.hasVaccines(covidStatus, patientContext)) {
            rv.add(InfectionControlActions.CovidRecordType.VACCINE);
        }
        if (InfectionControlActions.hasTestResults(covidStatus, patientContext)) {
            rv.add(InfectionControlActions.CovidRecordType.TEST_RESULT);
        }
        return rv;
    }

    /**
     * Only the first supporting test result is checked. With an empty list the result is null even
     * if the status itself carries organization info.
     */
    private PEOrganizationInfo getTestResultOrganization() {
        // Use test result if it exists and has a value
        // Use service organization info
        TestResult covidInfo = covidStatus.getSupportingTestResults().isEmpty() ? null : covidStatus.getSupportingTestResults().get(0);

        if (covidInfo == null) {
            return null;
        }

        if (covidInfo.getOrganizationInfo() != null) {
            return covidInfo.getOrganizationInfo();
        } else {
            return covidStatus.getOrganizationInfo();
        }
    }

    /**
     * Returns null when no vaccines were administered, even if the status has vaccine organization
     * info.
     */
    private PEOrganizationInfo getVaccineOrganization() {
        return covidStatus.getAdministeredVaccines().isEmpty() ? null : covidStatus.getVaccineStatusOrganizationInfo();
    }

    /**
     * Receives the same arguments as the barcode display, but opens the wallet-export screen.
     */
    private void openWalletExport() {
        CovidLabResultsFragment walletExportFragment = CovidLabResultsFragment.newInstance(patientContext, getRecordTypes(),
                getVaccineOrganization(), getTestResultOrganization(), covidStatus);

        componentHost.launchComponentFragment(walletExportFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Must run after the views are found, since it colors them. Without a theme the default colors
     * stay, and the null theme is later passed to the rows.
     */
    private void applyTheme() {
        theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

            //Navigation Links
            historyLinkText.setTextColor(tintColor);
            historyLinkImage.setColorFilter(tintColor);

            screeningLinkText.setTextColor(tintColor);
            screeningLinkImage.setColorFilter(tintColor);

            int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            patientNameText.setTextColor(headerTextColor);

            resourcesHeader.setTextColor(headerTextColor);
        }
    }
    //endregion

    //region lifecycle handlers
    @Override
    public void onChanged(InfectionControlStatus covidStatus) {
        // Each delivered status replaces the stored one and rebuilds the screen. Afterwards the
        // home page component, if one is registered, is told its feed is invalid.
        this.covidStatus = covidStatus;
        populate();

        IHomePageComponentAPI iHomePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = getContext();
        if (context != null && iHomePageComponentAPI != null) {
            iHomePageComponentAPI.notifyFeedInvalidated(context);
        }
    }

    /**
     * Holds the row root plus the text and icon views found in the covid_resource_link layout; the
     * root view takes the click.
     */
    public static class CovidResourceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView textView;
        private ImageView icon;

        public CovidResourceViewHolder(LinearLayout view) {
            super(view);
            container = view;
            textView = view.findViewById(R.id.wp_covid_resource_link_textview);
            icon = view.findViewById(R.id.wp_covid_resource_link_icon);
        }
    }

    /**
     * Binds each ResourceLink to a row with its name and a tinted external-link icon. A click
     * opens the link's URL through a browser intent.
     */
    private RecyclerView.Adapter<CovidResourceViewHolder> resourcesAdapter = new RecyclerView.Adapter<CovidResourceViewHolder>() {
        @Override
        public CovidResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            LinearLayout container = (LinearLayout) inflater.inflate(R.layout.covid_resource_link, parent, false);
            return new CovidResourceViewHolder(container);
        }

        public void onBindViewHolder(CovidResourceViewHolder holder, int position) {
            final ResourceLink link = resources.get(position);
            holder.textView.setText(link.getName());
            if (LocaleUtil.isRightToLeft(getContext())) {
                // The arrow icon is mirrored horizontally for right-to-left locales.
                holder.icon.setScaleX(-1);
            }
            holder.icon.setContentDescription(getString(R.string.wp_infection_control_covid_link_external_ax_notice));
            holder.icon.setColorFilter(ResourcesCompat.getColor(CovidStatusFragment.this.getResources(), R.color.wp_Grey69, null));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context ctx = CovidStatusFragment.this.getContext();
                    Intent i = IntentUtil.getBrowserIntent(link.getUrl());
                    // Any exception from starting the browser, such as having no app that can open
                    // the URL, becomes an error toast instead of a crash.
                    try {
                        ctx.startActivity(i);
                    } catch (Exception ex) {
                        ToastUtil.makeErrorText(ctx, getString(R.string.wp_infection_control_covid_link_failed), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The count comes straight from the resources field that populate sets.
        public int getItemCount() {
            return resources.size();
        }
    };

    /**
     * On return from the screening deep link, whatever the result code, the loading view is shown,
     * the content is hidden and the view model is asked to refresh. The new status reaches
     * onChanged, whose populate hides the loading view again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DEEP_LINK) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (contentRoot != null) {
                contentRoot.setVisibility(View.GONE);
            }
            viewModel.refreshStatus(patientContext);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion
}
