/*
 * A checked exception for a failed web-service call whose message always starts with the failure
 * kind, as in "HttpError: ...".
 */
package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Exception {

    public WebServiceFailedException(WebServiceExceptionType type, Throwable cause) {
        // The cause is kept for its stack trace; a cause with no message gives "NetworkError:
        // null".
        super(type + ": " + cause.getMessage(), cause);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message) {
        super(type + ": " + message);
    }
}
