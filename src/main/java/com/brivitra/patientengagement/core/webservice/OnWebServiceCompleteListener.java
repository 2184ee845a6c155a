/*
 * Receives a web call's parsed response on the main thread.
 */
package com.brivitra.patientengagement.core.webservice;

public interface OnWebServiceCompleteListener<T> {

    void onWebServiceComplete(T response);
}
