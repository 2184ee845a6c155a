/*
 * Checks that WorkflowActivity values resolve from their activity ids, choose names and icons, and
 * gate security checks and launch fragments through the component APIs held in ComponentRegistry.
 * One Components fake implements every component interface and is registered under each key. Its
 * encounterAccess and patientAccess fields therefore steer every check at once, and its fragment
 * and launched fields record what the activities hand back or forward. The registry is static, so
 * a test that needs components must call register or registerAll itself. With nothing registered,
 * the checks are expected to answer false and the fragments null.
 */
package com.brivitra.patientengagement.mychartnow.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentRegistry;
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
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkflowActivityTest {
    /**
     * The Robolectric application supplies the string resources that getDefaultName reads, which
     * is why the expected names are plain English text.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An empty encounter is enough, because the fake ignores the context it receives and answers
     * only from its own fields.
     */
    private final EncounterContext encounter = new EncounterContext();
    /**
     * The same instance answers for every key. JUnit builds a new test object per test method, so
     * the fake's fields start from their defaults in each test.
     */
    private final Components components = new Components();

    /** The registry keeps its components for the whole run; each test starts with none. */
    @Before
    @After
    public void clearRegistry() throws Exception {
        // Running after each test as well leaves no registrations behind for test classes that run
        // later in the same process.
        ComponentRegistry.clear();
    }

    /**
     * Every key maps to the same fake object. Registering only some keys lets a test leave the
     * other components missing.
     */
    private void register(ComponentAPIKey... keys) throws Exception {
        for (ComponentAPIKey key : keys) {
            ComponentAPIProvider.getComponentAPIProvider().register(key, components);
        }
    }

    /**
     * These are the ten keys whose interfaces Components implements, so every activity finds a
     * component.
     */
    private void registerAll() throws Exception {
        register(ComponentAPIKey.ProblemList, ComponentAPIKey.Medications, ComponentAPIKey.MedicationsBridging,
                ComponentAPIKey.HappeningSoon, ComponentAPIKey.CareTeam, ComponentAPIKey.TestResults,
                ComponentAPIKey.Education, ComponentAPIKey.Questionnaires, ComponentAPIKey.ContinuingCare,
                ComponentAPIKey.DeepLinkManager);
    }

    /**
     * Gson fills PatientContext from a JSON literal. The proxy flag is formatted as a bare boolean
     * and the other two values as quoted strings; for example, patient(false, "X", "clinic")
     * yields {"proxy":false,"patient":{"nickname":"X","nowContextId":"clinic"}}.
     */
    private static PatientContext patient(boolean proxy, String nickname, String nowContextId) {
        String json = String.format("{\"proxy\":%s,\"patient\":{\"nickname\":\"%s\",\"nowContextId\":\"%s\"}}",
                proxy, nickname, nowContextId);
        return new Gson().fromJson(json, PatientContext.class);
    }

    @Test
    public void activityIsFoundNamedSecuredAndLaunchedThroughItsComponents() throws Exception {
        registerAll();
        // Only patient access is opened here. Encounter access keeps its ACCESS_DENIED default,
        // which is why the encounter check further down answers false.
        components.patientAccess = ComponentAccessResult.ACCESS_ALLOWED;
        // A proxy with the now-context id "inpatient" is the case in which the care team name
        // takes the patient's nickname.
        PatientContext proxy = patient(true, "Ann", "inpatient");

        // The lookup key is the activity id, not the enum constant name.
        WorkflowActivity results = WorkflowActivity.enumFromActivity("wb_results");
        assertEquals(WorkflowActivity.Results, results);
        assertEquals("Test Results", results.getDefaultName(context, proxy));
        assertEquals("Ann's Care Team", WorkflowActivity.CareTeam.getDefaultName(context, proxy));
        assertEquals(R.drawable.wp_now_icon_testresults, results.getIcon());
        assertEquals(R.drawable.wp_now_icon_testresults_classic, results.getClassicIcon());
        // Schedule has no icon of its own, so it is expected to fall back to the missing-icon
        // drawable.
        assertEquals(R.drawable.wp_now_icon_missing, WorkflowActivity.Schedule.getIcon());
        assertTrue(WorkflowActivity.Schedule.isWidget());
        assertTrue(WorkflowActivity.Problems.isButtonPlus());
        assertFalse(results.isWidget() || results.isButtonPlus());

        assertTrue(results.hasSecurityForPatient(proxy));
        assertFalse(results.hasSecurityForEncounter(encounter));
        // The fake's fragment comes back even though the encounter check just failed, so
        // getLaunchFragment is expected not to repeat that check.
        assertSame(components.fragment, results.getLaunchFragment(proxy, encounter, context, "test"));

        WorkflowActivity.Custom.launchDeepLinkActivity(context, proxy.getPatient(), "Visitors", "WB_CUSTOM_FDI");
        // The deep link is forwarded to IDeepLinkComponentAPI.launchActivity with all four
        // arguments unchanged and in order, as recorded in launched.
        assertEquals(Arrays.asList(context, proxy.getPatient(), "Visitors", "WB_CUSTOM_FDI"), components.launched);
    }

    @Test
    public void lookupsMatchTheirIdsOnly() {
        // Null and whitespace-only ids give null rather than throwing.
        assertNull(WorkflowActivity.enumFromActivity(null));
        assertNull(WorkflowActivity.enumFromActivity("  "));
        // "Results" is the constant's name, not its id, so the lookup finds nothing.
        assertNull(WorkflowActivity.enumFromActivity("Results"));
        assertEquals(WorkflowActivity.Custom, WorkflowActivity.enumFromActivity("WB_CUSTOM_FDI"));

        // NowContextIdLookup accepts only the ids it defines: "Emergency" resolves, while "clinic"
        // and null give null.
        assertEquals(NowContextIdLookup.Emergency, NowContextIdLookup.getValueFromString("Emergency"));
        assertNull(NowContextIdLookup.getValueFromString("clinic"));
        assertNull(NowContextIdLookup.getValueFromString(null));

        // the care team takes the patient's nickname only for a proxy whose now-context id is known
        assertEquals("Patient's Care Team", WorkflowActivity.CareTeam.getDefaultName(context, patient(true, "Ann", "clinic")));
        // A whitespace-only nickname counts as missing, so the generic name is used.
        assertEquals("Patient's Care Team", WorkflowActivity.CareTeam.getDefaultName(context, patient(true, " ", "inpatient")));
        // Non-proxy users, and a null patient context, get the first-person name no matter what
        // nickname is set.
        assertEquals("My Care Team", WorkflowActivity.CareTeam.getDefaultName(context, patient(false, "Ann", "inpatient")));
        assertEquals("My Care Team", WorkflowActivity.CareTeam.getDefaultName(context, null));
    }

    @Test
    public void securityChecksAskTheirComponent() throws Exception {
        // A non-proxy patient is enough here, because the fake ignores the context.
        PatientContext patient = patient(false, "Ann", "clinic");
        // The registry is still empty at this point. Every activity except Custom must deny both
        // checks and return a null fragment, while Custom passes both because it asks no
        // component.
        for (WorkflowActivity activity : WorkflowActivity.values()) {
            boolean custom = activity == WorkflowActivity.Custom;
            assertEquals(activity.name(), custom, activity.hasSecurityForEncounter(encounter));
            assertEquals(activity.name(), custom, activity.hasSecurityForPatient(patient));
            assertNull(activity.getLaunchFragment(patient, encounter, context, "test"));
        }
        // No deep-link component is registered here, so this call must complete without throwing;
        // nothing is asserted about its effect.
        WorkflowActivity.Custom.launchDeepLinkActivity(context, patient.getPatient(), "Visitors", "WB_CUSTOM_FDI");

        // The second half starts again from an empty registry and then registers every key.
        clearRegistry();
        registerAll();
        components.encounterAccess = ComponentAccessResult.ACCESS_ALLOWED;
        components.patientAccess = ComponentAccessResult.ACCESS_ALLOWED;
        // Schedule and ContinuingCare are expected to have no patient-side check. They keep
        // answering false for the patient even when patientAccess allows it.
        List<WorkflowActivity> encounterOnly = Arrays.asList(WorkflowActivity.Schedule, WorkflowActivity.ContinuingCare);
        for (WorkflowActivity activity : WorkflowActivity.values()) {
            assertTrue(activity.name(), activity.hasSecurityForEncounter(encounter));
            assertEquals(activity.name(), !encounterOnly.contains(activity), activity.hasSecurityForPatient(patient));
        }
        // A null context is denied even though the component would allow access.
        assertFalse(WorkflowActivity.Questionnaires.hasSecurityForPatient(null));
        assertFalse(WorkflowActivity.Questionnaires.hasSecurityForEncounter(null));
        assertFalse(WorkflowActivity.ContinuingCare.hasSecurityForEncounter(null));

        // Disabling outpatient medications overrides the patient check for Medications, while the
        // encounter check still follows encounterAccess.
        components.disableOutpatientMeds = true;
        assertFalse(WorkflowActivity.Medications.hasSecurityForPatient(patient));
        assertTrue(WorkflowActivity.Medications.hasSecurityForEncounter(encounter));
    }

    /** Every component the activities ask: encounter and patient access answer apart. */
    private static class Components implements IProblemListComponentAPI, IMedicationsComponentAPI,
            IMedicationsBridgingComponentAPI, IHappeningSoonComponentAPI, ICareTeamComponentAPI, ITestResultsComponentAPI,
            IEducationComponentAPI, IQuestionnairesComponentAPI, IContinuingCareComponentAPI, IDeepLinkComponentAPI {
        /**
         * Both access fields default to denied, so a component that is registered but not
         * configured refuses access.
         */
        ComponentAccessResult encounterAccess = ComponentAccessResult.ACCESS_DENIED;
        ComponentAccessResult patientAccess = ComponentAccessResult.ACCESS_DENIED;
        boolean disableOutpatientMeds;
        /**
         * A single final instance lets assertSame tell the fake's fragment apart from any other.
         */
        final Fragment fragment = new Fragment();
        /**
         * This stays null until launchActivity is called.
         */
        List<Object> launched;

        public ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext e) { return encounterAccess; }
        public ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext p) { return patientAccess; }
        public Fragment getProblemListParentFragment(EncounterContext e, String s) { return fragment; }
        public ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext e) { return encounterAccess; }
        public ComponentAccessResult hasAccessForOutpatientMedications(PatientContext p) { return patientAccess; }
        public Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext e, String s) { return fragment; }
        public boolean shouldDisableOutpatientMeds() { return disableOutpatientMeds; }
        public ComponentAccessResult hasAccessForHappeningSoon(EncounterContext e) { return encounterAccess; }
        public Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext e) { return fragment; }
        public ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext e) { return encounterAccess; }
        public ComponentAccessResult hasAccessForCareTeam(PatientContext p) { return patientAccess; }
        public Fragment getTreatmentTeamFragment(EncounterContext e, String s) { return fragment; }
        public ComponentAccessResult hasAccessForInpatientTestResults(EncounterContext e) { return encounterAccess; }
        public ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext p) { return patientAccess; }
        public Fragment getTestResultsFragment(EncounterContext e, String s) { return fragment; }
        public ComponentAccessResult hasAccessForInpatientEducation(EncounterContext e) { return encounterAccess; }
        public ComponentAccessResult hasAccessForOutpatientEducation(PatientContext p) { return patientAccess; }
        public Fragment getInpatientEducationTitlesFragment(EncounterContext e, String s) { return fragment; }
        public ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext e) { return encounterAccess; }
        public ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext p) { return patientAccess; }
        public Fragment getInpatientQuestionnairesFragment(EncounterContext e, Context c, String s) { return fragment; }
        public ComponentAccessResult hasAccessForContinuingCare(EncounterContext e) { return encounterAccess; }
        public Fragment getContinuingCareFragment(EncounterContext e, Context c, String s) { return fragment; }
        public Intent makeIntentForActivity(String url, Context c) { return null; }
        public String constructEpicHttpDeepLinkUrl(String feature, HashMap<String, String> parameters) { return null; }
        public void launchActivity(Context c, IPEPerson person, String link, String descriptor) {
            // The launch arguments are stored in call order so that one list equality can check
            // all of them.
            launched = Arrays.asList(c, person, link, descriptor);
        }
    }
}
