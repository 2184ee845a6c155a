package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Exception {

    private final WebServiceExceptionType _type;

    public WebServiceFailedException(WebServiceExceptionType type, Throwable cause) {
        super(type + ": " + cause.getMessage(), cause);
        _type = type;
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message) {
        super(type + ": " + message);
        _type = type;
    }

    public WebServiceExceptionType getType() {
        return _type;
    }
}
