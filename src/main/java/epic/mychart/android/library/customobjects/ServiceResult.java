/*
 * A mutable holder that is filled through setters while a service request runs and is read by
 * callers such as MyChartActivity.handleServiceError. Until each setter is called, the fields stay
 * at false and null.
 */
package epic.mychart.android.library.customobjects;

/**
 * The outcome of a service request: whether it succeeded, what it returned, the community link
 * header of the reply ("header name~value"), the details of the reply (its HTTP status), and the
 * exception that stopped it.
 */
public class ServiceResult {

    /**
     * False until setSuccess(true) is called, so a result that was never set reads as failed.
     */
    private boolean _success;
    private Object _result;
    private String _headers;
    private String _details;
    private Throwable _exception;

    public boolean isSuccess() {
        return _success;
    }

    public void setSuccess(boolean success) {
        _success = success;
    }

    public Object getResult() {
        return _result;
    }

    public void setResult(Object result) {
        _result = result;
    }

    public String getHeaders() {
        return _headers;
    }

    public void setHeaders(String headers) {
        _headers = headers;
    }

    public String getDetails() {
        return _details;
    }

    public void setDetails(String details) {
        _details = details;
    }

    public void setException(Throwable exception) {
        _exception = exception;
    }

    /**
     * Only tells whether an exception was recorded; success and exception are set separately, so a
     * failed result may have none.
     */
    public boolean hasException() {
        return _exception != null;
    }
}
