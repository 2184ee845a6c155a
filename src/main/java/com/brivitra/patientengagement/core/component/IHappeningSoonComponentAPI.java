/*
 * Happening soon API: checks access for an encounter and supplies that encounter's timeline
 * fragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IHappeningSoonComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForHappeningSoon(EncounterContext encounterContext);

    Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext encounterContext);
}
