package com.brivitra.patientengagement.core.webservice;

/**
 * Sorts web-service failures into three kinds; WebServiceFailedException puts the kind's name in
 * front of each failure message.
 */
public enum WebServiceExceptionType {
    /** The server could not be reached, or the connection broke. */
    NetworkError,
    /** The server answered with an HTTP error status. */
    HttpError,
    /** The reply could not be read into the response type. */
    ResponseParsingError
}
