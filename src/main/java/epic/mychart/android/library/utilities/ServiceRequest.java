/*
 * Every public method picks an HTTP method, a URL, a body and a reader, and hands them to request.
 * request opens an HttpURLConnection, writes the body, and records the status and link header in
 * the shared ServiceResult. On a 2xx reply it reads the whole body into bytes, and the reader
 * turns them into a String, a Gson object or list, or a Bitmap. A failure at any step is stored as
 * the result's exception rather than thrown, including a relative URL with no session and a reader
 * error.
 */
package epic.mychart.android.library.utilities;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import epic.mychart.android.library.custominterfaces.DataStreamProvider;
import epic.mychart.android.library.custominterfaces.ServiceObject;
import epic.mychart.android.library.customobjects.ServiceResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One service request, made on the calling thread, and its ServiceResult. A target (with the
 * service version's suffix) or, for calls without one, the method name is the path on the current
 * session's server; parameters go in the query, or in a form body for logins. The community link
 * header travels out with the request and back with the reply.
 */
public class ServiceRequest {

    /**
     * Sent on requests that carry a link header, and read back from every reply.
     */
    private static final String LINK_HEADER = "X-Epic-H2G-CommunityLinkHeader";
    private static final Gson sGson = new Gson();
    /**
     * A shared reader that decodes the reply body as UTF-8 text.
     */
    private static final Reader TEXT = ServiceRequest::text;

    private final String _methodName;
    /**
     * Every request method on this instance writes into this one result, so it reflects all the
     * calls made through the instance.
     */
    private final ServiceResult _results = new ServiceResult();

    /**
     * Only login, tokenLogin, getPhoneBook and getPatientAccesses use the name as the path; the
     * other methods take a target or URL instead.
     */
    public ServiceRequest(String methodName) {
        _methodName = methodName;
    }

    /**
     * An offline request is not sent; its result says so in its details.
     */
    public void setOffline(boolean offline) {
        // Only true changes anything; false leaves the result as it is.
        if (offline) {
            _results.setDetails("Offline: no request was sent");
        }
    }

    public ServiceResult getResults() {
        return _results;
    }

    public void getObject(String target, String[] properties, Class<? extends ServiceObject> type, String filter, int maxResults, String organization, ServiceTask.ServiceVersion version) {
        // properties become one comma-joined parameter. filter and organization are left out when
        // null, but maxResults is always sent, even as 0, because an int is never null. Gson maps
        // the body onto type.
        request("GET", withQuery(target + version.get(), "properties", join(properties), "filter", filter, "maxResults", maxResults,
                "organization", organization), null, null, 0,
                data -> sGson.fromJson(text(data), type));
    }

    public void getList(String target, String[] properties, Class<? extends ServiceObject> type, String filter, ServiceTask.ServiceVersion version, int maxResults) {
        // TypeToken builds List<type>, so Gson creates instances of type for the elements rather
        // than generic maps.
        request("GET", withQuery(target + version.get(), "properties", join(properties), "filter", filter, "maxResults", maxResults), null, null, 0,
                data -> sGson.fromJson(text(data), TypeToken.getParameterized(List.class, type).getType()));
    }

    public void get(String target, int maxResults, String[] properties, ServiceTask.ServiceVersion version) {
        request("GET", withQuery(target + version.get(), "properties", join(properties), "maxResults", maxResults), null, null, 0, TEXT);
    }

    /**
     * Reads the image at the URL, scaled down by a power of two while it stays at least the size asked for.
     */
    public void getImageFromUrl(String url, int width, int height) {
        request("GET", url, null, null, 0, data -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In this first pass decodeByteArray returns no bitmap; it only fills in the image's
            // width and height for getSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = BitmapUtil.getSampleSize(options, width, height);
            // Cleared so that the second pass over the same bytes builds the sampled bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        });
    }

    public void login(String userName, String password, String organization, boolean useToken, String linkHeader, boolean flag) {
        // Credentials go in a form body, not the query. Booleans are sent as "true" or "false", a
        // null organization is left out, and a non-null linkHeader goes with the request.
        request("POST", _methodName, form("userName", userName, "password", password, "organization", organization,
                "useToken", useToken, "flag", flag), linkHeader, 0, TEXT);
    }

    public void tokenLogin(String userName, String password, String organization, boolean useToken, String linkHeader, boolean flag, boolean secondary, boolean tokenFlag) {
        // Like login, with the secondary and tokenFlag values added to the form.
        request("POST", _methodName, form("userName", userName, "password", password, "organization", organization,
                "useToken", useToken, "flag", flag, "secondary", secondary, "tokenFlag", tokenFlag), linkHeader, 0, TEXT);
    }

    public void post(String target, String body, String organization, int timeout, ServiceTask.ServiceVersion version) {
        // The body is sent as UTF-8. A null organization drops that parameter, which is what
        // postDirect relies on.
        request("POST", withQuery(target + version.get(), "organization", organization), body, null, timeout, TEXT);
    }

    public void postDirect(String target, String body, int timeout, ServiceTask.ServiceVersion version) {
        post(target, body, null, timeout, version);
    }

    /**
     * The provider's stream is copied to the connection and then closed; nothing is added to the
     * query.
     */
    public void postDataStream(String target, DataStreamProvider stream, int timeout, ServiceTask.ServiceVersion version) {
        request("POST", target + version.get(), stream, null, timeout, TEXT);
    }

    public void postBackground(String postData, String linkHeader, String target, String body, ServiceTask.ServiceVersion version) {
        request("POST", withQuery(target + version.get(), "postData", postData), body, linkHeader, 0, TEXT);
    }

    public void getPhoneBook() {
        request("GET", _methodName, null, null, 0, TEXT);
    }

    public void getCustomStrings(String target, String body, ServiceTask.ServiceVersion version, String[] properties) {
        request("POST", withQuery(target + version.get(), "properties", join(properties)), body, null, 0, TEXT);
    }

    /**
     * Parameters are appended after any query the URL already has. HashMap order is not fixed, so
     * their order can vary, and a null map sends the URL unchanged.
     */
    public void postUrl(String url, String body, HashMap<String, String> urlParams) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (urlParams != null) {
            for (Map.Entry<String, String> param : urlParams.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        request("POST", builder.toString(), body, null, 0, TEXT);
    }

    public void getUrlWithTimeout(String url, int timeout) {
        request("GET", url, null, null, timeout, TEXT);
    }

    public void getPatientAccesses() {
        request("GET", _methodName, null, null, 0, TEXT);
    }

    /**
     * Turns the whole reply body into the stored result; request catches whatever it throws and
     * stores it as the exception.
     */
    private interface Reader {
        Object read(byte[] data) throws Exception;
    }

    /**
     * Sends the request to the URL, relative to the session's server URL unless absolute, and keeps
     * the outcome: success needs a 2xx reply that the reader reads.
     *
     * @param body A String, a DataStreamProvider, or null for none
     * @param timeout Connect and read timeout in milliseconds; 0 or less for none
     */
    private void request(String method, String url, Object body, String linkHeader, int timeout, Reader reader) {
        HttpURLConnection connection = null;
        try {
            // Without a session, base is null and only an absolute URL can be resolved. A relative
            // one throws MalformedURLException, which ends up in the result.
            UserContext session = SessionManager.getCurrentSession();
            URL base = session == null ? null : new URL(session.getOrganization().getServerUrl().replaceFirst("/*$", "/"));
            connection = (HttpURLConnection) new URL(base, url).openConnection();
            connection.setRequestMethod(method);
            // Both limits use the same value; 0 or less keeps the connection's defaults.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            if (linkHeader != null) {
                connection.setRequestProperty(LINK_HEADER, linkHeader);
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Try-with-resources closes both the body stream and the connection's output, so
                // the whole body has been written before the status is read.
                try (InputStream in = body instanceof DataStreamProvider ? ((DataStreamProvider) body).getDataStream()
                        : new ByteArrayInputStream(((String) body).getBytes(StandardCharsets.UTF_8));
                     OutputStream out = connection.getOutputStream()) {
                    copy(in, out);
                }
            }
            int status = connection.getResponseCode();
            // Details are set for every reply, error or not, for example "HTTP 404 Not Found".
            _results.setDetails("HTTP " + status + " " + connection.getResponseMessage());
            String links = connection.getHeaderField(LINK_HEADER);
            if (links != null) {
                // Stored as the header name, a tilde and the value, whatever the status.
                _results.setHeaders(LINK_HEADER + "~" + links);
            }
            // Integer division keeps the hundreds digit. A 204 gives 2, so it succeeds and reads
            // the possibly empty body; a 302 or 404 leaves success false, sets no result and skips
            // the body.
            if (status / 100 == 2) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    copy(in, data);
                }
                _results.setResult(reader.read(data.toByteArray()));
                // Set only after the reader returns, so a body the reader can't parse leaves
                // success false and records its exception instead.
                _results.setSuccess(true);
            }
        } catch (Exception e) {
            _results.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read returns -1; with a non-empty buffer, read never returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The path with the parameters that have a value added to its query.
     */
    private static String withQuery(String path, Object... params) {
        // Parameters follow any query already in the path: withQuery("a/b?x=1", "maxResults", 25,
        // "filter", null) gives "a/b?x=1&maxResults=25".
        return query(Uri.parse(path).buildUpon(), params).toString();
    }

    /**
     * The parameters that have a value, form-encoded.
     */
    private static String form(Object... params) {
        // An empty builder yields only the encoded query, for example
        // "userName=a%20b&useToken=true".
        return query(new Uri.Builder(), params).build().getEncodedQuery();
    }

    private static Uri.Builder query(Uri.Builder builder, Object... params) {
        // params alternate name and value, so the count must be even. An odd count throws
        // ArrayIndexOutOfBoundsException in the caller, before request runs.
        for (int i = 0; i < params.length; i += 2) {
            // Null values are skipped; others go through String.valueOf, so 25 becomes "25".
            if (params[i + 1] != null) {
                builder.appendQueryParameter((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        return builder;
    }

    private static String join(String[] values) {
        // A null array gives null, which drops the parameter. An empty array gives "" and still
        // sends the parameter, and {"a","b"} gives "a,b".
        return values == null ? null : String.join(",", values);
    }
}
