/*
 * A pluggable reader that turns a web-service reply stream and its headers into a T, or fails with
 * WebServiceFailedException.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads a web service's reply into its response, in place of the JSON reading.
 */
public interface IWebResponseProcessor<T> {

    /**
     * headerFields maps each header name to a list of values, since a reply may repeat a header.
     */
    T getResponse(InputStream inputStream, Map<String, List<String>> headerFields) throws WebServiceFailedException;

    /**
     * @return The type of reply accepted.
     */
    String getMimeType();

    void setResponseType(Class<T> responseType);
}
