/*
 * Builds the provider photo request for a patient's session from a provider ID, an organization ID
 * and two flags. A single shared instance is handed out by getApi().
 */
package com.brivitra.patientengagement.core.images;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * Asks the patient's organization's server for a provider's photo at images/providers/ID.
 */
public class GeneratedBlobImageWebServiceAPI implements IBlobImageWebServiceAPI {

    /**
     * Created eagerly when the class loads, so getApi() always returns this same instance.
     */
    private static final GeneratedBlobImageWebServiceAPI sApi = new GeneratedBlobImageWebServiceAPI();

    public static IBlobImageWebServiceAPI getApi() {
        return sApi;
    }

    @Override
    public WebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(PatientContext patientContext, String providerID, String organizationID,
                                                                      boolean isExternal, boolean isProviderIdEncrypted) {
        // Uri.encode escapes the provider ID, so "a/b" becomes "a%2Fb" and stays one path segment.
        // The organization ID and both flags go in as named parameters.
        return new WebService<>(patientContext, "images/providers/" + Uri.encode(providerID), ProviderBlobPhotoResponse.class)
                .addParameter("OrganizationID", organizationID)
                .addParameter("IsExternal", isExternal)
                .addParameter("IsProviderIdEncrypted", isProviderIdEncrypted);
    }
}
