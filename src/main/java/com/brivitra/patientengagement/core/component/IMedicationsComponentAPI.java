/*
 * Medications API: checks encounter-specific access per encounter and outpatient access per
 * patient, and supplies the encounter's medications parent fragment with a launch source.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMedicationsComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientMedications(PatientContext patientContext);

    Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String launchSource);
}
