/*
 * Resolves a named brand colour to a colour int with a Context; the onboarding header uses
 * HEADER_TEXT_COLOR for its buttons' text.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

/**
 * An organization's branding.
 */
public interface IPETheme {

    int getBrandedColor(Context context, BrandedColor brandedColor);

    enum BrandedColor {
        HEADER_BACKGROUND_COLOR,
        HEADER_TEXT_COLOR,
        BACKGROUND_COLOR,
        TINT_COLOR,
        LINK_COLOR,
        WARNING_BACKGROUND_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR
    }
}
