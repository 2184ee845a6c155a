/*
 * Builds the WebService requests for the infection-control status, the health cards and the
 * health-card barcodes. Each request targets a fixed endpoint path and carries its inputs as named
 * parameters. One instance, created when the class loads, is shared through get(), and it holds no
 * state of its own.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.model.HealthCardBarcodes;
import com.brivitra.patientengagement.infectioncontrol.model.HealthCardsResponse;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;

/**
 * The infection-control web services of the patient's organization. Each call is returned unrun.
 */
public class InfectionControlWebService {

    private static final InfectionControlWebService sInstance = new InfectionControlWebService();

    public static InfectionControlWebService get() {
        return sInstance;
    }

    /**
     * platform and includeHealthCardInfo are sent unchanged as the Platform and
     * IncludeHealthCardInfo parameters.
     */
    public WebService<InfectionControlStatus> getStatus(PatientContext patientContext, String platform, boolean includeHealthCardInfo) {
        return new WebService<>(patientContext, "api/infection-control/status", InfectionControlStatus.class)
                .addParameter("Platform", platform)
                .addParameter("IncludeHealthCardInfo", includeHealthCardInfo);
    }

    /**
     * Each include flag is paired with a provider id; a null id is passed to addParameter as
     * given, which is what CovidLabResultsFragment sends when no organization was chosen.
     */
    public WebService<HealthCardsResponse> getHealthCards(PatientContext patientContext, boolean includeVaccineInfo, String vaccineProviderOid, boolean includeTestResultInfo, String testResultProviderOid) {
        return new WebService<>(patientContext, "api/infection-control/health-cards", HealthCardsResponse.class)
                .addParameter("IncludeVaccineInfo", includeVaccineInfo)
                .addParameter("VaccineProviderOID", vaccineProviderOid)
                .addParameter("IncludeTestResultInfo", includeTestResultInfo)
                .addParameter("TestResultProviderOID", testResultProviderOid);
    }

    /**
     * The health cards as barcode images (images is true), each kind when its include flag is set.
     */
    public WebService<HealthCardBarcodes> getHealthCardBarcodes(PatientContext patientContext, boolean images, boolean includeVaccineDetails, String vaccineProviderOid, boolean includeTestDetails, String testResultProviderOid) {
        // Uses the same flag-and-provider pairing as getHealthCards, with detail flags under
        // different parameter names and an extra Images flag.
        return new WebService<>(patientContext, "api/infection-control/health-card-barcodes", HealthCardBarcodes.class)
                .addParameter("Images", images)
                .addParameter("IncludeVaccineDetails", includeVaccineDetails)
                .addParameter("VaccineProviderOID", vaccineProviderOid)
                .addParameter("IncludeTestDetails", includeTestDetails)
                .addParameter("TestResultProviderOID", testResultProviderOid);
    }
}
