/*
 * Continuing care API: checks access for an encounter and builds its fragment from the encounter,
 * a Context and a launch source.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IContinuingCareComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForContinuingCare(EncounterContext encounterContext);

    Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String launchSource);
}
