/*
 * Snapshot of a patient's infection-control state, deserialized by Gson from the status endpoint.
 * It covers vaccination progress and doses, test results, screening answers, links, organization
 * info, and PDF and health card availability. loadStatus builds the request, and
 * InfectionControlViewModel runs it and publishes the result. Dates arrive as server-format
 * strings, and DateUtil converts them only when a getter is called. Some getters replace a missing
 * enum with a default, but lists and the other enums are returned as received and may be null.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebService;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class InfectionControlStatus implements Serializable {

    /**
     * Null when the JSON omits the field or carries an unknown code;
     * getVaccinationHealthCardBanner substitutes NoBanner.
     */
    @SerializedName("VaccinationHealthCardBanner")
    private BannerType vaccinationHealthCardBanner;

    @SerializedName("TestResultHealthCardBanner")
    private BannerType testResultHealthCardBanner;

    @SerializedName("HealthWalletLink")
    private ResourceLink healthWalletLink;

    @SerializedName("PatientDisplayName")
    private String patientDisplayName;

    /**
     * Kept as the raw server string; getPatientDob parses it on each call.
     */
    @SerializedName("PatientDOB")
    private String patientDob;

    @SerializedName("VaccineStatus")
    private VaccineStatus vaccineStatus;

    /**
     * Primitive ints default to 0 when the JSON omits them, so a missing count reads as 0.
     */
    @SerializedName("VaccineDosesAdministered")
    private int vaccineDosesAdministered;

    @SerializedName("VaccineDosesRequired")
    private int vaccineDosesRequired;

    @SerializedName("AdministeredVaccines")
    private List<VaccineDose> administeredVaccines;

    @SerializedName("VaccineStatusOrganizationInfo")
    private PEOrganizationInfo vaccineStatusOrganizationInfo;

    @SerializedName("NextVaccineDueDate")
    private String nextVaccineDueDate;

    @SerializedName("ShowVaccineGreenLight")
    private boolean showVaccineGreenLight;

    @SerializedName("TestingStatus")
    private TestStatus testingStatus;

    @SerializedName("SupportingTestResults")
    private List<TestResult> supportingTestResults;

    @SerializedName("HasMoreResults")
    private boolean hasMoreResults;

    @SerializedName("ScreeningStatus")
    private ScreeningStatus screeningStatus;

    @SerializedName("NonScoredScreeningStatus")
    private NonScoredScreeningStatus nonScoredScreeningStatus;

    @SerializedName("ScreeningStatusDescription")
    private String screeningStatusDescription;

    @SerializedName("ScreeningAnswerDateISO")
    private String screeningAnswerDateIso;

    /**
     * Defaults to 0 when absent, like the dose counts.
     */
    @SerializedName("ScreeningAnswerHoursAgo")
    private int screeningAnswerHoursAgo;

    /**
     * hasEpicHttpLink checks this string for non-blank content.
     */
    @SerializedName("ScreeningEpicHttp")
    private String screeningEpicHttp;

    @SerializedName("PreviousScreeningSubmissions")
    private List<ScreeningSubmission> previousScreeningSubmissions;

    @SerializedName("ResourceLinks")
    private List<ResourceLink> resourceLinks;

    @SerializedName("EmergencyPhoneNumber")
    private String emergencyPhoneNumber;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo organizationInfo;

    /**
     * This is the only field with a setter. Its type matches what
     * VaccinePdfResult.getVaccinePdfInfo returns.
     */
    @SerializedName("VaccinePdfInfo")
    private VaccinePdfInfo vaccinePdfInfo;

    @SerializedName("CanDownloadPDF")
    private boolean canDownloadPdf;

    @SerializedName("VaccinationHealthCardAvailable")
    private boolean vaccinationHealthCardAvailable;

    @SerializedName("TestResultHealthCardAvailable")
    private boolean testResultHealthCardAvailable;

    /**
     * Always sends the platform string "Android" and true as the third argument. The returned
     * WebService still has to be run by the caller.
     */
    public static WebService<InfectionControlStatus> loadStatus(PatientContext patientContext) {
        return InfectionControlWebService.get().getStatus(patientContext, "Android", true);
    }

    public boolean hasVaccineStatus() {
        return vaccineStatus != null;
    }

    /**
     * Counts doses that are both wallet-supported and reconciled. For example, three doses flagged
     * (true,true), (true,false) and (false,true) give 1. administeredVaccines must be non-null,
     * because the loop dereferences it directly, unlike hasResultedTest, which guards its list.
     */
    public int countFullyReconciledVaccines() {
        int count = 0;
        for (VaccineDose dose : administeredVaccines) {
            if (dose.isHealthWalletSupported() && dose.isReconciled()) {
                count++;
            }
        }
        return count;
    }

    public boolean isShowVaccineGreenLight() {
        return showVaccineGreenLight;
    }

    public boolean isTestResultHealthCardAvailable() {
        return testResultHealthCardAvailable;
    }

    public boolean isVaccinationHealthCardAvailable() {
        return vaccinationHealthCardAvailable;
    }

    public void setVaccinePdfInfo(VaccinePdfInfo info) {
        vaccinePdfInfo = info;
    }

    public boolean isCanDownloadPdf() {
        return canDownloadPdf;
    }

    public List<VaccineDose> getAdministeredVaccines() {
        return administeredVaccines;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public ResourceLink getHealthWalletLink() {
        return healthWalletLink;
    }

    /**
     * Parsed by DateUtil on each call; no Date is cached.
     */
    public Date getNextVaccineDueDate() {
        return DateUtil.getDateFromServerDateFormat(nextVaccineDueDate);
    }

    /**
     * A missing or unrecognized value becomes ScreenedError, code 0, so callers get a non-null
     * constant.
     */
    public NonScoredScreeningStatus getNonScoredScreeningStatus() {
        return nonScoredScreeningStatus == null ?
                NonScoredScreeningStatus.ScreenedError : nonScoredScreeningStatus;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public Date getPatientDob() {
        return DateUtil.getDateFromServerDateFormat(patientDob);
    }

    public String getPatientDisplayName() {
        return patientDisplayName;
    }

    public List<ScreeningSubmission> getPreviousScreeningSubmissions() {
        return previousScreeningSubmissions;
    }

    public List<ResourceLink> getResourceLinks() {
        return resourceLinks;
    }

    public int getScreeningAnswerHoursAgo() {
        return screeningAnswerHoursAgo;
    }

    public String getScreeningEpicHttp() {
        return screeningEpicHttp;
    }

    public ScreeningStatus getScreeningStatus() {
        return screeningStatus;
    }

    public String getScreeningStatusDescription() {
        return screeningStatusDescription;
    }

    public List<TestResult> getSupportingTestResults() {
        return supportingTestResults;
    }

    /**
     * Falls back to NoBanner when the field is null, so banner checks need no null test.
     */
    public BannerType getTestResultHealthCardBanner() {
        return testResultHealthCardBanner == null ? BannerType.NoBanner : testResultHealthCardBanner;
    }

    public TestStatus getTestingStatus() {
        return testingStatus;
    }

    /**
     * Same NoBanner fallback as the test-result banner.
     */
    public BannerType getVaccinationHealthCardBanner() {
        return vaccinationHealthCardBanner == null ? BannerType.NoBanner : vaccinationHealthCardBanner;
    }

    public int getVaccineDosesAdministered() {
        return vaccineDosesAdministered;
    }

    public int getVaccineDosesRequired() {
        return vaccineDosesRequired;
    }

    public VaccinePdfInfo getVaccinePdfInfo() {
        return vaccinePdfInfo;
    }

    public VaccineStatus getVaccineStatus() {
        return vaccineStatus;
    }

    public PEOrganizationInfo getVaccineStatusOrganizationInfo() {
        return vaccineStatusOrganizationInfo;
    }

    /**
     * Stops at the first Detected or NotDetected status. A null or empty list, or one holding only
     * Unknown, Pending or null statuses, gives false. For example, [Pending, NotDetected] returns
     * true on the second entry. The check compares directly instead of calling
     * TestStatus.isResulted, so a null status does not throw.
     */
    public boolean hasResultedTest() {
        boolean hasResultedTest = false;
        if (supportingTestResults != null && !supportingTestResults.isEmpty()) {
            for (TestResult result : supportingTestResults) {
                TestStatus status = result.getStatus();
                if (status == TestStatus.Detected || status == TestStatus.NotDetected) {
                    hasResultedTest = true;
                    break;
                }
            }
        }
        return hasResultedTest;
    }

    /**
     * Negates StringUtils.isNullOrWhiteSpace on the raw field, so null, empty or whitespace-only
     * values give false.
     */
    public boolean hasEpicHttpLink() {
        return !StringUtils.isNullOrWhiteSpace(getScreeningEpicHttp());
    }
}
