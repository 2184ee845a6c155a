/*
 * Care team API: checks treatment-team access per encounter and care-team access per patient, and
 * supplies the treatment team fragment for an encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ICareTeamComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForCareTeam(PatientContext patientContext);

    Fragment getTreatmentTeamFragment(EncounterContext encounterContext, String launchSource);
}
