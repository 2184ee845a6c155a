/*
 * Questionnaires API: checks inpatient access per encounter and patient access per patient, and
 * builds the inpatient questionnaires fragment from the encounter, a Context and a launch source.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IQuestionnairesComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext patientContext);

    Fragment getInpatientQuestionnairesFragment(EncounterContext encounterContext, Context context, String launchSource);
}
