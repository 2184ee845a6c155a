/*
 * Carries the server's health cards as one JSON-wrapped string, which is kept unparsed here rather
 * than mapped to objects. loadHealthCards only builds the web service call, and the caller still
 * has to run it.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebService;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HealthCardsResponse implements Serializable {

    @SerializedName("JsonWrappedHealthCards")
    private String jsonWrappedHealthCards;

    public String getJsonWrappedHealthCards() {
        return jsonWrappedHealthCards;
    }

    /**
     * The flags and provider ids pass straight through in the same order; unlike loadBarcodes, no
     * fixed extra flag is added.
     */
    public static WebService<HealthCardsResponse> loadHealthCards(PatientContext patientContext, boolean includeVaccineInfo, String vaccineProviderOid, boolean includeTestResultInfo, String testResultProviderOid) {
        InfectionControlWebService webService = InfectionControlWebService.get();
        return webService.getHealthCards(patientContext, includeVaccineInfo, vaccineProviderOid, includeTestResultInfo, testResultProviderOid);
    }
}
