/*
 * Declares how to build the request for a provider photo held on the blob, answered as a
 * ProviderBlobPhotoResponse.
 */
package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * The provider blob photo service.
 */
public interface IBlobImageWebServiceAPI {

    /**
     * The returned WebService is not started; callers attach listeners and run it.
     */
    WebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(PatientContext patientContext, String providerID, String organizationID,
                                                               boolean isExternal, boolean isProviderIdEncrypted);
}
