/*
 * ComponentHostActivity shows ALERT only for a DialogFragment and pushes anything else like
 * DRILLDOWN.
 */
package com.brivitra.patientengagement.core.component;

/**
 * How a host presents a launched component fragment: pushed as a drill-down, or shown as an alert.
 */
public enum NavigationType {
    DRILLDOWN,
    ALERT
}
