/*
 * Problem list API: checks encounter-specific access per encounter and outpatient access per
 * patient, and supplies the problem list parent fragment for an encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IProblemListComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext patientContext);

    Fragment getProblemListParentFragment(EncounterContext encounterContext, String launchSource);
}
