/*
 * Enumerates the optional features: provider photos and the COVID PDF.
 */
package com.brivitra.patientengagement.core.session;

/**
 * Features that an organization may support.
 */
public enum SupportedFeature {
    PROVIDER_PHOTOS,
    COVID_PDF
}
