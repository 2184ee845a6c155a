/*
 * Test results API: checks inpatient access per encounter and outpatient access per patient, and
 * supplies the test results fragment for an encounter with a launch source.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ITestResultsComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForInpatientTestResults(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext patientContext);

    Fragment getTestResultsFragment(EncounterContext encounterContext, String launchSource);
}
