/*
 * Receives the failure of a web call on the main thread.
 */
package com.brivitra.patientengagement.core.webservice;

public interface OnWebServiceErrorListener {

    void onWebServiceError(WebServiceFailedException ex);
}
