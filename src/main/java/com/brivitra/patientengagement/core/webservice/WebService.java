/*
 * Runs one HTTP call off the main thread and reports back on it. Callers chain addParameter and
 * the setters, then call run; run snapshots the parameters as a JSON body along with the current
 * processor and listeners, a shared thread pool performs request, and the outcome is posted to the
 * main looper. Failures reach the error listener as WebServiceFailedException typed as network,
 * HTTP or parsing errors.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call to a web service. The parameters go as a JSON object (POST; GET when there are none),
 * the reply is read as JSON into the response type, or by the response processor when one is set,
 * and the listeners are called on the main thread. Each run makes a new request.
 */
public class WebService<T> {

    /**
     * One cached pool for all calls: idle threads are reused, and new ones are made when all are
     * busy.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Gson sGson = new Gson();

    private final String _url;
    private final Class<T> _responseType;
    /**
     * Insertion order is kept in the JSON body; adding a name twice replaces the value but keeps
     * its first position.
     */
    private final Map<String, Object> _parameters = new LinkedHashMap<>();
    private IWebResponseProcessor<T> _responseProcessor;
    private OnWebServiceCompleteListener<T> _completeListener;
    private OnWebServiceErrorListener _errorListener;

    /**
     * A call to an API method: its endpoint path on the patient's organization's server.
     */
    public WebService(PatientContext patientContext, String path, Class<T> responseType) {
        // Trailing slashes on the server URL and leading slashes on the path are cut before one
        // slash joins them, so "base//" and "/x" give "base/x".
        this(patientContext.getOrganization().getServerUrl().replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""), responseType);
    }

    public WebService(String url, Class<T> responseType) {
        _url = url;
        _responseType = responseType;
    }

    public WebService<T> addParameter(String name, Object value) {
        _parameters.put(name, value);
        return this;
    }

    public WebService<T> setResponseProcessor(IWebResponseProcessor<T> responseProcessor) {
        // Tells the processor the response type before it is stored, so it can build T when
        // parsing.
        responseProcessor.setResponseType(_responseType);
        _responseProcessor = responseProcessor;
        return this;
    }

    public WebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        _completeListener = completeListener;
        return this;
    }

    public WebService<T> setErrorListener(OnWebServiceErrorListener errorListener) {
        _errorListener = errorListener;
        return this;
    }

    /**
     * Starts the request in the background with the processor and listeners set at this moment.
     */
    public void run() {
        final IWebResponseProcessor<T> processor = _responseProcessor;
        final OnWebServiceCompleteListener<T> completeListener = _completeListener;
        final OnWebServiceErrorListener errorListener = _errorListener;
        // Serialized now, so parameters added after run affect only a later run; null means no
        // body and so a GET.
        final String body = _parameters.isEmpty() ? null : sGson.toJson(_parameters);
        // Bound to the main looper so listeners run on the UI thread whatever thread called run.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            try {
                T response = request(body, processor);
                mainHandler.post(() -> {
                    // Without a listener the result is dropped.
                    if (completeListener != null) {
                        completeListener.onWebServiceComplete(response);
                    }
                });
            } catch (WebServiceFailedException ex) {
                mainHandler.post(() -> {
                    if (errorListener != null) {
                        errorListener.onWebServiceError(ex);
                    }
                });
            }
        });
    }

    private T request(String body, IWebResponseProcessor<T> processor) throws WebServiceFailedException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(_url).openConnection();
            // Accept asks for JSON, or for the processor's own MIME type when one is set.
            connection.setRequestProperty("Accept", processor == null ? "application/json" : processor.getMimeType());
            if (body != null) {
                // Enabling output turns HttpURLConnection's default GET into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Any 4xx or 5xx status is an HttpError carrying the status and URL; the body is not
            // read.
            if (status >= 400) {
                throw new WebServiceFailedException(WebServiceExceptionType.HttpError, "HTTP " + status + " from " + _url);
            }
            try (InputStream in = connection.getInputStream()) {
                if (processor != null) {
                    // The processor receives the raw stream and all response headers in place of
                    // Gson.
                    return processor.getResponse(in, connection.getHeaderFields());
                }
                return sGson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), _responseType);
            } catch (JsonParseException e) {
                // Malformed JSON becomes ResponseParsingError; the try block closes the stream
                // before this runs.
                throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e);
            }
        } catch (IOException e) {
            // Connection, write and read failures all become NetworkError.
            throw new WebServiceFailedException(WebServiceExceptionType.NetworkError, e);
        } finally {
            if (connection != null) {
                // Disconnect runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
