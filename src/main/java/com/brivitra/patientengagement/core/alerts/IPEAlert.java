/*
 * Types of alert, for new inpatient or outpatient lab results.
 */
package com.brivitra.patientengagement.core.alerts;

/**
 * An alert shown to the patient.
 */
public interface IPEAlert {

    enum PEAlertType {
        ALERT_TYPE_NEW_INPATIENT_LAB,
        ALERT_TYPE_NEW_OUTPATIENT_LAB
    }
}
