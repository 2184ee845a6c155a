/*
 * A single shared factory that builds, without running, the request for the vaccine record PDF of
 * one organization.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.model.VaccinePdfResult;

/**
 * Makes the COVID-19 record downloads.
 */
public class CovidWebServiceFactory {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static final CovidWebServiceFactory sInstance = new CovidWebServiceFactory();

    public static CovidWebServiceFactory getInstance() {
        return sInstance;
    }

    /**
     * Asks for the vaccine record PDF of the organization; the reply says whether it is still
     * being generated or gives its document id.
     */
    public WebService<VaccinePdfResult> createDownloadService(PatientContext patientContext, boolean isExternal, String organizationId) {
        // Both values are added as named parameters to the vaccine-pdf endpoint request.
        return new WebService<>(patientContext, "api/infection-control/vaccine-pdf", VaccinePdfResult.class)
                .addParameter("IsExternal", isExternal)
                .addParameter("OrganizationID", organizationId);
    }
}
