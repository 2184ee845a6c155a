/*
 * A shared singleton that builds the two inline education link requests, one for a hospital
 * encounter and one for a patient. Each returns an unstarted WebService whose answer is parsed
 * into a WebUrl, which callers can test with hasValidUrl and isHostInAllowedList before opening
 * it.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * The inline education web services: each answers the education link as a WebUrl.
 */
public class GeneratedInlineEducationWebServiceAPI {

    private static final GeneratedInlineEducationWebServiceAPI sApi = new GeneratedInlineEducationWebServiceAPI();

    public static GeneratedInlineEducationWebServiceAPI getApi() {
        return sApi;
    }

    public WebService<WebUrl> getInlineEducationLinkEncounterContext(EncounterContext encounterContext) {
        // Sent under the encounter's own patient context; a null encounterContext throws a
        // NullPointerException here.
        return new WebService<>(encounterContext.getPatientContext(), "inlineeducation/link/encounter", WebUrl.class);
    }

    public WebService<WebUrl> getInlineEducationLinkPatientContext(PatientContext patientContext) {
        return new WebService<>(patientContext, "inlineeducation/link/patient", WebUrl.class);
    }
}
