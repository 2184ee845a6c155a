/*
 * Defines the workflow features the Now screen can show and, for each one, how to get its
 * localized name, icons, access checks, launch fragment and alert types. Each constant overrides
 * only what differs from the defaults in the enum body: no access, the missing icon, no fragment,
 * no deep link, not a widget, not a plus button and null alert lists. Access checks and fragments
 * come from component APIs fetched from ComponentAPIProvider on every call. When that lookup
 * returns null the check answers false and the fragment is null. The @SerializedName value on each
 * constant is both its Gson form and the key that enumFromActivity matches, read back by
 * reflection.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main features we support in the wellpath now.
 */
public enum WorkflowActivity {
    /**
     * Gson uses this value when it reads or writes the constant, and enumFromActivity matches it
     * ignoring case, so changing it changes both paths.
     */
    @SerializedName("WB_PROBLEMS")
    Problems {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_problems);
        }

        // Encounter-level access is the encounter-specific problem list; patient-level access is
        // the outpatient list, so one context can allow one and not the other.
        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            // True only when the component is registered and answers exactly ACCESS_ALLOWED; any
            // other ComponentAccessResult counts as no access.
            return problemListComponentAPI != null && problemListComponentAPI.hasAccessForEncounterSpecificProblemList(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            return problemListComponentAPI != null && problemListComponentAPI.hasAccessForOutpatientProblemList(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Problems is the only constant here that turns the main activity button into a plus
        // button.
        @Override
        public boolean isButtonPlus() {
            return true;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, final Context context, final String launchSource) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            // Only the encounter context and launch source reach the component; patientContext and
            // context are ignored, so this needs an encounter even if only patient access was
            // granted.
            return problemListComponentAPI == null ? null : problemListComponentAPI.getProblemListParentFragment(encounterContext, launchSource);
        }
    },
    @SerializedName("WB_MEDICATIONS")
    Medications {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_medications);
        }

        // Medications supplies its own icons; constants without an override, such as Problems,
        // Schedule and CareTeam, fall back to the missing icon.
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_medications;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_medications_classic;
        }

        // The bridging switch in hasSecurityForPatient is not consulted here, so disabling
        // outpatient meds leaves encounter-level access unchanged.
        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            return medicationsComponentAPI != null && medicationsComponentAPI.hasAccessForEncounterSpecificMedications(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            IMedicationsBridgingComponentAPI medicationsBridgingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            // The bridging switch overrides the medications component. When it disables outpatient
            // meds, patient-level access is false whatever the component would report. Without the
            // switch the component answers alone.
            if (medicationsBridgingAPI != null && medicationsBridgingAPI.shouldDisableOutpatientMeds()) {
                return false;
            }

            // Reached only when no bridging component is registered or it does not disable
            // outpatient meds.
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            return medicationsComponentAPI != null && medicationsComponentAPI.hasAccessForOutpatientMedications(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patientContext, EncounterContext encounterContext, final Context context, final String launchSource) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            // Launch always opens the encounter-specific medications view, whichever of the two
            // access checks let the activity show.
            return medicationsComponentAPI == null ? null : medicationsComponentAPI.getEncounterSpecificMedicationsParentFragment(encounterContext, launchSource);
        }
    },
    @SerializedName("WB_SCHEDULE")
    Schedule {
        // Schedule has no patient-level override, so hasSecurityForPatient falls to the default
        // and reports no access.
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_schedule);
        }

        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            IHappeningSoonComponentAPI happeningSoonComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            return happeningSoonComponentAPI != null && happeningSoonComponentAPI.hasAccessForHappeningSoon(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Schedule is one of only two constants, with CareTeam, that report themselves as widgets.
        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, final Context context, final String launchSource) {
            IHappeningSoonComponentAPI happeningSoonComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            // The launch source is not passed on; the timeline fragment gets only the encounter
            // context.
            return happeningSoonComponentAPI == null ? null : happeningSoonComponentAPI.getHappeningSoonTimelineWidgetteFragment(encounterContext);
        }
    },
    @SerializedName("WB_CARETEAM")
    CareTeam {
        @Override
        public String getDefaultName(final Context context, final PatientContext patientContext) {
            // Non-proxy sessions and a null patientContext take the plain care team name at the
            // bottom.
            if (patientContext != null && patientContext.isPatientProxy()) {
                String patientNickname = "";
                // The nickname is read only when the patient's now context id resolves through
                // NowContextIdLookup; otherwise it stays the empty string and the no-name proxy
                // text is used.
                if (patientContext.getPatient() != null && NowContextIdLookup.getValueFromString(patientContext.getPatient().getNowContextId()) != null) {
                    patientNickname = patientContext.getPatient().getNickname();
                }

                // A nickname that is null, empty or whitespace only counts as missing; for a proxy
                // whose patient nickname is "Sam" with a resolvable context id, "Sam" fills the
                // format argument of the proxy string.
                if (!StringUtils.isNullOrWhiteSpace(patientNickname)) {
                    return context.getString(R.string.wp_now_activity_name_care_team_proxy, patientNickname);
                }

                return context.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
            }

            return context.getString(R.string.wp_now_activity_name_care_team);
        }

        // Encounter-level access asks about the treatment team, while patient-level access asks
        // about the care team, so the two checks use different component rules.
        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            return careTeamComponentAPI != null && careTeamComponentAPI.hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            return careTeamComponentAPI != null && careTeamComponentAPI.hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, final Context context, final String launchSource) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            // Launch opens the treatment team fragment, which is keyed to the encounter, not the
            // patient-level care team.
            return careTeamComponentAPI == null ? null : careTeamComponentAPI.getTreatmentTeamFragment(encounterContext, launchSource);
        }

        @Override
        public boolean isWidget() {
            return true;
        }
    },
    /**
     * Results is the only constant that overrides the alert type lists, so alert handling for
     * other activities sees null.
     */
    @SerializedName("WB_RESULTS")
    Results {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_results);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_testresults;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_testresults_classic;
        }

        // Inpatient results gate the encounter check; outpatient results gate the patient check
        // below.
        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return testResultsAPI != null && testResultsAPI.hasAccessForInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;

        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return testResultsAPI != null && testResultsAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patientContext, EncounterContext encounterContext, final Context context, final String launchSource) {
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return testResultsAPI == null ? null : testResultsAPI.getTestResultsFragment(encounterContext, launchSource);
        }

        // Encounter-specific badges count only new inpatient labs; the list from
        // Collections.singletonList is fixed, so adding to it throws
        // UnsupportedOperationException.
        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes() {
            // The general list adds outpatient labs; Arrays.asList gives a fixed-size list, so
            // callers cannot add or remove entries.
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }
    },
    @SerializedName("WB_EDUCATION")
    Education {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_education);
        }

        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            // Encounter access is judged by inpatient education titles, patient access by
            // outpatient education.
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            return educationComponentAPI != null && educationComponentAPI.hasAccessForInpatientEducation(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            return educationComponentAPI != null && educationComponentAPI.hasAccessForOutpatientEducation(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_education;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_education_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, final Context context, final String launchSource) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            // Launch opens the inpatient titles fragment, so it relies on the encounter context
            // even when only outpatient access was granted.
            return educationComponentAPI == null ? null : educationComponentAPI.getInpatientEducationTitlesFragment(encounterContext, launchSource);
        }
    },
    @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_questionnaires);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // Unlike most constants, a null encounter context is turned away here before the
            // component is asked, so the component never sees null.
            return questionnairesComponentAPI != null && encounterContext != null && questionnairesComponentAPI.hasAccessForInpatientQuestionnaires(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // The same null guard applies to the patient context.
            return questionnairesComponentAPI != null && patientContext != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_questionnaires;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_questionnaires_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, final Context context, String launchSource) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // The Android context is passed through to the component, unlike most launch fragments
            // here.
            return questionnairesComponentAPI == null ? null : questionnairesComponentAPI.getInpatientQuestionnairesFragment(encounterContext, context, launchSource);
        }
    },
    @SerializedName("WB_CONTINUINGCARE")
    ContinuingCare {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IContinuingCareComponentAPI continuingCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            // Null encounter context yields false before the component is consulted.
            return continuingCareComponentAPI != null && encounterContext != null && continuingCareComponentAPI.hasAccessForContinuingCare(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Continuing care is encounter-only; patient-level access is false whatever the component
        // would say.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_continuingcare;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_continuingcare_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String launchSource) {
            IContinuingCareComponentAPI continuingCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            // Both the Android context and launch source reach the component along with the
            // encounter.
            return continuingCareComponentAPI == null ? null : continuingCareComponentAPI.getContinuingCareFragment(encounterContext, context, launchSource);
        }
    },
    /**
     * Custom has no fragment override, so getLaunchFragment returns null for it; it opens through
     * launchDeepLinkActivity instead.
     */
    @SerializedName("WB_CUSTOM_FDI")
    Custom {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_custom);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_custom_fdi_classic;
        }

        // Custom grants access at both levels without asking any component.
        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
            return true;
        }

        @Override
        public void launchDeepLinkActivity(Context context, IPEPerson person, String name, String dsp) {
            // Nothing happens when the deep link component is not registered; the call returns
            // quietly with no error.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                deepLinkComponentAPI.launchActivity(context, person, name, dsp);
            }
        }
    };


    /**
     * Default for constants that do not supply a fragment; callers must handle null, which also
     * comes back whenever a constant's component is not registered.
     */
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, final Context context,
                                      final String launchSource) {
        return null;
    }

    /**
     * No-op by default; only Custom overrides it to hand off to the deep link component.
     */
    public void launchDeepLinkActivity(Context context, IPEPerson person, String name, String dsp) {
        return;
    }

    public boolean isWidget() {
        return false;
    }

    /**
     * returns the id of the icon
     */
    public int getIcon() {
        // Shared fallback drawable for constants without their own icon.
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * returns the id of the icon when Classic mode is used
     */
    public int getClassicIcon() {
        // Classic mode uses the same fallback, so both icon getters must be overridden together to
        // avoid a mixed look.
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * returns the default localized name
     */
    public abstract String getDefaultName(final Context context, final PatientContext patientContext);

    /**
     * returns whether or not the main activity button should be a plus button for this activity
     */
    public boolean isButtonPlus() {
        return false;
    }

    /**
     * returns whether or not the currently logged in user has access to a given activity for an encounter
     *
     * @param encounterContext The encounter associated with the session.
     */
    public boolean hasSecurityForEncounter(final EncounterContext encounterContext) {
        // Report no security access by default.
        return false;
    }

    /**
     * returns whether or not the currently logged in user has access to a given activity for a patient
     *
     * @param patientContext the {@link com.brivitra.patientengagement.core.session.PatientContext} object associated with the user
     */
    public boolean hasSecurityForPatient(final PatientContext patientContext) {
        // Report no security access by default.
        return false;
    }

    /**
     * returns a list of alert types the alerting service can send for the encounter specific version of an activity
     */
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
        // Null, not an empty list, so callers must check for null before iterating.
        return null;
    }

    /**
     * returns a list of alert types the alerting service can send for an activity
     */
    public List<IPEAlert.PEAlertType> getAlertTypes() {
        // Null for every constant except Results, which overrides it.
        return null;
    }

    /**
     * returns the enum value whose SerializedName annotation matches the given descriptor, null otherwise
     */
    public static WorkflowActivity enumFromActivity(final String activity) {
        // Null, empty and whitespace-only input return null before any reflection runs.
        if (StringUtils.isNullOrWhiteSpace(activity)) {
            return null;
        }

        // Linear scan in declaration order; the first constant whose descriptor matches wins, and
        // the shown descriptors are all distinct.
        for (WorkflowActivity feature : values()) {
            String dsp = getFeatureActivityDescriptor(feature);
            // Case is ignored, so "wb_results" and "WB_RESULTS" both resolve to Results; a string
            // matching no descriptor falls through to null.
            if (dsp != null && dsp.equalsIgnoreCase(activity)) {
                return feature;
            }
        }

        return null;
    }

    public static String getFeatureActivityDescriptor(WorkflowActivity activity) {
        // Stays null when the field lookup fails or the constant carries no SerializedName
        // annotation.
        SerializedName descriptor = null;
        try {
            // Each enum constant is a public static field named by name(), so getField finds it;
            // activity must be non-null since name() is called on it.
            descriptor = WorkflowActivity.class.getField(activity.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException ignored) {
        }
        // Gson's SerializedName is kept at runtime, which is why getAnnotation can read it here.
        if (descriptor != null) {
            return descriptor.value();
        }

        // Null tells enumFromActivity to skip this constant rather than fail.
        return null;
    }
}
