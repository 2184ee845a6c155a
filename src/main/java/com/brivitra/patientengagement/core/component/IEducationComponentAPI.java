/*
 * Education API: checks inpatient access per encounter and outpatient access per patient, and
 * supplies the inpatient education titles fragment for an encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IEducationComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForInpatientEducation(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientEducation(PatientContext patientContext);

    Fragment getInpatientEducationTitlesFragment(EncounterContext encounterContext, String launchSource);
}
