/*
 * Returned by the component APIs' hasAccessFor checks for an encounter or a patient.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Whether the current person may open a component.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    ACCESS_DENIED
}
