package com.brivitra.patientengagement.core.component;

/**
 * Marker for the APIs that components register with ComponentAPIProvider.
 */
public interface IComponentAPI {
}
