/*
 * Gives the app an organization's branding, server address and feature checks; getTheme may return
 * null, which the callers shown check before use.
 */
package com.brivitra.patientengagement.core.session;

/**
 * The organization whose server holds the person's record.
 */
public interface IPEOrganization {

    String getIdentifier();

    String getMyChartBrandName();

    /**
     * @return The address that the web services' endpoint paths are relative to.
     */
    String getServerUrl();

    boolean isFeatureAvailable(SupportedFeature feature);

    IPETheme getTheme();
}
