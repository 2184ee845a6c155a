/*
 * Medications bridging API: reports whether outpatient medications should be disabled.
 */
package com.brivitra.patientengagement.core.component;

public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    boolean shouldDisableOutpatientMeds();
}
