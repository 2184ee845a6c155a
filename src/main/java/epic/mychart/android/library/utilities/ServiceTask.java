package epic.mychart.android.library.utilities;

import android.os.AsyncTask;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.DataStreamProvider;
import epic.mychart.android.library.custominterfaces.ServiceObject;
import epic.mychart.android.library.customobjects.ServiceResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.OrganizationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A class that encompasses a service call in an AsyncTask.
 *
 */
public class ServiceTask<T> extends AsyncTask<Object, Integer, T> {

    private static ThreadPoolExecutor sharedExecutor;
    /**
     * This is static, so setting it affects every task: offline tasks then skip the request even
     * while a session exists.
     */
    public static boolean offlineOverride = false;

    private String target;
    private String filter;
    private String[] propertyNames;
    private Class<? extends ServiceObject> objectType;
    private Class<T> resultType;
    private String userName;
    private String password;
    private String organization;
    private String postData;
    private String headerData;
    private String url;

    private HashMap<String, String> urlParams;
    private int maxResults;
    private int width;
    private int height;
    private int timeout;
    private boolean useToken;
    private boolean showProgress = true;
    private boolean tokenFlag;
    private boolean offline = false;

    private String body;
    private ServiceMethod method;
    private String loadingMessage = "";

    private DataStreamProvider dataStream;

    private MyChartActivity activity;
    private final ResultCallback<T> callback;

    /**
     * The 2010 version is the default unless setServiceVersion is called before dispatch.
     */
    private ServiceVersion serviceVersion = ServiceVersion.MyChart_2010_Service;

    private ServiceRequest serviceCall;

    /**
     * List of the organizations affected in a background service call
     */
    private List<OrganizationInfo> organizations = new ArrayList<OrganizationInfo>();

    /**
     * A static getter for a thread pool executor used internally for some methods on ServiceTask.
     *
     * @return An ExecutorService that can be passed to a ServiceTask.  Will use more than one thread.
     */
    private static Executor getExecutor() {
        // The pool is created on the first background request and reused by all later ones. It
        // copies the core size, maximum size and keep-alive of AsyncTask's pool. With an unbounded
        // LinkedBlockingQueue, a ThreadPoolExecutor never grows past the core size and never
        // rejects work: extra tasks wait in the queue.
        if (sharedExecutor == null) {
            ThreadPoolExecutor defaultPool = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;

            int coreSize = defaultPool.getCorePoolSize();
            int maxSize = defaultPool.getMaximumPoolSize();
            long keepAlive = defaultPool.getKeepAliveTime(TimeUnit.MILLISECONDS);

            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

            sharedExecutor = new ThreadPoolExecutor(coreSize, maxSize, keepAlive, TimeUnit.MILLISECONDS, queue);
        }
        return sharedExecutor;

    }

    /**
     * Sets whether or not to show the progress dialog.  If not used,
     * defaults to showing the progress dialog.
     *
     * @param showProgress Whether to show the loading progress dialog (will use default wording)
     */
    public void setShowProgress(boolean showProgress) {
        // This must be called before dispatch. onPreExecute and onPostExecute both read it, so
        // changing it after the task starts can leave the dialog shown.
        this.showProgress = showProgress;
    }

    /**
     * Constructs a ServiceTask w/o an activity.  Use this method
     * when a progress dialog window should not display at all.
     *
     * @param handler Code to run when the service returns
     */
    public ServiceTask(ResultCallback<T> handler) {
        // With no activity, no loading dialog is shown and no activity-level error handling
        // happens.
        callback = handler;
    }


    /**
     * Constructs a ServiceTask with a custom loading message and an activity.
     *
     * @param activity The current activity.
     * @param loadingMessage The loading dialog message.
     * @param handler Code to run when the service returns
     */
    public ServiceTask(MyChartActivity activity, String loadingMessage, ResultCallback<T> handler) {
        this.activity = activity;
        callback = handler;
        this.loadingMessage = loadingMessage;
    }

    /**
     * Constructs a ServiceTask with a default loading message and an activity.
     *
     * @param activity The current activity.
     * @param handler Code to run when the service returns
     */
    public ServiceTask(MyChartActivity activity, ResultCallback<T> handler) {
        this.activity = activity;
        callback = handler;
    }

    @Override
    protected T doInBackground(Object... params) {

        // serviceCall is built before the offline check on every path, because onPostExecute reads
        // the outcome from serviceCall rather than from the value returned here.
        serviceCall = new ServiceRequest(method.getMethodString());

        // The offline short-circuit needs both setOffline(true) and either no current session or
        // the static offlineOverride. It returns before any request is made. serviceCall has
        // already been created, so onPostExecute can still read its results.
        if(offline && (SessionManager.getCurrentSession() == null || offlineOverride)) {
            serviceCall.setOffline(true);
            return null;
        }

        switch(method)
        {
        case GET_OBJECT:
            serviceCall.getObject(target, propertyNames, objectType, filter, maxResults, postData, serviceVersion);
            break;
        case GET_LIST:
            serviceCall.getList(target, propertyNames, objectType, filter, serviceVersion, maxResults);
            break;
        case GET:
            serviceCall.get(target, maxResults, propertyNames, serviceVersion);
            break;
        case DOWNLOAD_FILE:
            break;
        case GET_IMAGE_FROM_URL:
            serviceCall.getImageFromUrl(url, width, height);
            break;
        case LOGIN:
            // LOGIN always passes true for the token argument, so the useToken field is not
            // consulted on this branch.
            serviceCall.login(userName, password, organization, true, body, false);
            break;
        case LIBRARY_LOGIN:
            serviceCall.login(userName, password, organization, useToken, body, false);
            break;
        case SECONDARY_TOKEN_LOGIN:
            // SECONDARY_TOKEN_LOGIN passes a fixed true in the seventh position and false in the
            // last. TOKEN_LOGIN passes false in the seventh and tokenFlag in the last.
            serviceCall.tokenLogin(userName, password, organization, useToken, body, false, true, false);
            break;
        case TOKEN_LOGIN:
            serviceCall.tokenLogin(userName, password, organization, useToken, body, false, false, tokenFlag);
            break;
        case POST:
            serviceCall.post(target, body, postData, maxResults, serviceVersion);
            break;
        case POST_DATA_STREAM:
            serviceCall.postDataStream(target, dataStream, maxResults, serviceVersion);
            break;
        case POST_BACKGROUND:
            serviceCall.postBackground(postData, headerData, target, body, serviceVersion);
            break;
        case GET_PHONEBOOK:
            serviceCall.getPhoneBook();
            break;
        case GET_CUSTOM_STRINGS:
            serviceCall.getCustomStrings(target, body, serviceVersion, propertyNames);
            break;
        case POST_URL:
            serviceCall.postUrl(url, body, urlParams);
            break;
        case GET_URL_WITH_TIMEOUT:
            serviceCall.getUrlWithTimeout(url, timeout);
            break;
        case GET_PATIENT_ACCESSES:
            serviceCall.getPatientAccesses();
            break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        ServiceResult serviceResults = serviceCall.getResults();
        String headers = serviceResults.getHeaders();

        // This applies only after setResultType(OrganizationResult.class). The raw result must be
        // a String here, or the cast throws. The callback then receives the OrganizationResult
        // wrapper instead of the raw result.
        if (OrganizationResult.class.equals(resultType)) {
            // The header string is parsed first, because getFailedOrganizations reads the list
            // that parseOrganizations fills.
            parseOrganizations(headers);
            OrganizationResult orgResult = new OrganizationResult();
            orgResult.setResponse((String)serviceResults.getResult());
            orgResult.setFailedOrganizations(getFailedOrganizations());
            orgResult.setDetails(serviceResults.getDetails());
            serviceResults.setResult(orgResult);
        }

        // Success needs both the success flag and a non-null result. A successful call that
        // returns a null result is reported through onFailure.
        if (serviceResults.isSuccess() && serviceResults.getResult() != null) {
            try {
                // The cast is unchecked. A result of the wrong type surfaces as a
                // ClassCastException inside the callback, and this catch turns it into a failure
                // like any other Throwable.
                callback.onSuccess((T) serviceResults.getResult());
            } catch (Throwable ex) {
                // The exception is stored before onFailure runs, so the failure handler can see
                // what went wrong in onSuccess.
                serviceResults.setException(ex);

                try {
                    callback.onFailure(serviceResults);
                } catch (Throwable tx) {
                    // If onFailure itself throws, the activity reports the error. Without an
                    // activity, nothing further reports it.
                    if (activity != null) {
                        activity.handleServiceError(serviceResults, true);
                    }
                }
            }
        } else {
            try {
                callback.onFailure(serviceResults);
            } catch (Throwable ex) {
                // An exception already recorded on the result is kept rather than replaced by the
                // one thrown from the failure handler.
                if (!serviceResults.hasException())
                    serviceResults.setException(ex);

                if (activity != null) {
                    activity.handleServiceError(serviceResults, true);
                }
            }
        }

        // This uses the same condition as onPreExecute, so the dialog is hidden only when it was
        // shown. Callback throwables are caught above, so the dialog is still hidden when a
        // callback throws.
        if (activity != null && showProgress) {
            activity.hideLoadingDialog();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null && showProgress) {
            // An empty message means the default wording. The two-argument activity constructor
            // leaves it empty. A null message from the three-argument constructor throws
            // NullPointerException here.
            if (loadingMessage.length() == 0) {
                loadingMessage = activity.getResources().getString(R.string.wp_loadingdialog_general);
            }
            activity.showLoadingDialog(loadingMessage);
        }
    }

    /**
     * Dispatches a request for an object.
     *
     * @param target Service to call
     * @param properties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     */
    public void getObject(String target, String[] properties, Class<? extends ServiceObject> objType, String filter) {
        // This uses the session's default page size when the caller gives none.
        getObjectPage(target, properties, objType, filter, SessionManager.getDefaultMaxResults());
    }

    /**
     * Gets the phone book from the server
     */
    public void getPhoneBook() {
        method = ServiceMethod.GET_PHONEBOOK;
        executeTask(this, false);
    }

    /**
     * Gets a list of patient accesses from the server
     */
    public void getPatientAccesses() {
        method = ServiceMethod.GET_PATIENT_ACCESSES;
        executeTask(this, false);
    }

    /**
     * Dispatches a request for an object.
     *
     * @param target Service to call
     * @param properties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     * @param maxResults Maximum number of result objects you want returned.
     */
    public void getObjectPage(String target, String[] properties, Class<? extends ServiceObject> objType, String filter, int maxResults) {
        getObjectWithData(target, properties, objType, filter, maxResults, null);
    }

    /**
     * Dispatches a request to a URL with a timeout.
     *
     * @param url URL to call out to
     * @param timeoutMs Timeout, in milliseconds.
     */
    public void getUrlWithTimeout(String url, int timeoutMs) {
        this.url = url;
        this.timeout = timeoutMs;
        method = ServiceMethod.GET_URL_WITH_TIMEOUT;
        executeTask(this, false);
    }

    /**
     * Posts a request directly, without executing this task.
     *
     * @param target URL for the request
     * @param body Request body
     * @param timeout Timeout, set by the caller.
     */
    public void postDirectly(String target, String body, int timeout) {
        this.target = target;
        this.body = body;
        // For POST, maxResults carries the timeout. doInBackground passes it in the maxResults
        // position of serviceCall.post.
        maxResults = timeout;
        method = ServiceMethod.POST;
        // This runs the request on the calling thread. Neither onPreExecute nor onPostExecute is
        // triggered, so the callback is not called by this path, and the outcome stays in
        // serviceCall.
        serviceCall = new ServiceRequest(method.getMethodString());
        serviceCall.postDirect(this.target, body, timeout, serviceVersion);
    }

    /**
     * Dispatches a request for an object with an organization.
     *
     * @param target Service to call
     * @param serviceProperties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     * @param organization Organization containing page.
     */
    public void getObjectWithOrg(String target, String[] serviceProperties, Class<? extends ServiceObject> objType, String filter, String organization) {
        // This is the same as getObjectWithData, with the session's default page size.
        getObjectWithData(target, serviceProperties, objType, filter, SessionManager.getDefaultMaxResults(), organization);
    }

    /**
     * Dispatches a request for an object with an organization.
     *
     * @param target Service to call
     * @param serviceProperties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     * @param organization Organization containing page.
     * @param maxResults Maximum number of result objects you want returned.
     */
    public void getObjectWithData(String target, String[] serviceProperties, Class<? extends ServiceObject> objType, String filter, int maxResults, String organization) {
        this.target = target;
        propertyNames = serviceProperties;
        postData = organization;
        objectType = objType;
        this.filter = filter;
        this.maxResults = maxResults;
        method = ServiceMethod.GET_OBJECT;
        executeTask(this, false);
    }

    /**
     * Dispatches a request for a list of objects.
     *
     * @param target Service to call
     * @param serviceProperties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     */
    public void getObjectList(String target, String[] serviceProperties, Class<? extends ServiceObject> objType, String filter) {
        getObjectListPage(target, serviceProperties, objType, filter, SessionManager.getDefaultMaxResults());
    }
    /**
     * Dispatches a request for a list of objects on a separate thread
     *
     * @param target Service to call
     * @param serviceProperties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     */
    public void getObjectListPage(String target, String[] serviceProperties, Class<? extends ServiceObject> objType, String filter, int maxResults) {
        // This runs on the serial executor, not the shared background pool.
        getList(target, serviceProperties, objType, filter, maxResults, false);
    }

    /**
     * Dispatches a request for a list of objects.
     *
     * @param target Service to call
     * @param serviceProperties Property names to return
     * @param objType Class of object being requested/returned
     * @param filter Search string
     * @param maxResults Max number of records to be returned
     * @param background Whether this is a background task
     */
    public void getList(String target, String[] serviceProperties, Class<? extends ServiceObject> objType, String filter, int maxResults, boolean background) {
        this.target = target;
        propertyNames = serviceProperties;
        objectType = objType;
        this.filter = filter;
        method = ServiceMethod.GET_LIST;
        this.maxResults = maxResults;
        executeTask(this, background);
    }

    /**
     * Dispatches a request for a log in.
     *
     * @param userName The user's name
     * @param password Password
     * @param communityLinkHeaders Community link header information, in case of background organizations.
     * @param organizationName Organization that the user wants to log in to.
     */
    public void login(String userName, String password, String communityLinkHeaders, String organizationName) {
        // Login always requests token use, and the community link headers are sent as the header.
        startLogin(userName, password, organizationName, true, communityLinkHeaders, ServiceMethod.LOGIN);
    }


    /**
     * Dispatches a request for a library log in.
     *
     * @param userName The user's name
     * @param password Password
     * @param useToken Token flag.
     * @param header Header to be passed to the service, for background organizations.
     * @param organizationName Organization that the user wants to log in to.
     */
    public void libraryLogin(String userName, String password, boolean useToken, String header, String organizationName) {
        startLogin(userName, password, organizationName, useToken, header, ServiceMethod.LIBRARY_LOGIN);
    }

    /**
     * Dispatches a request for a token log in.
     *
     * @param userName The user's name
     * @param password Password
     * @param header Header to be passed to the service, for background organizations.
     * @param organizationName Organization that the user wants to log in to.
     * @param tokenflag Token flag.
     */
    public void tokenLogin(String userName, String password, String header, String organizationName, boolean tokenflag) {
        // Token login always stores false in useToken. Only tokenflag varies.
        startLoginWithFlag(userName, password, organizationName, false, header, ServiceMethod.TOKEN_LOGIN, tokenflag);
    }

    /**
     * Logs in as a secondary user
     *
     * @param userName The user's name
     * @param password Password
     * @param header Header to be passed to the service, for background organizations.
     * @param organizationName Organization that the user wants to log in to.
     */
    public void loginSecondary(String userName, String password, String header, String organizationName) {
        // The secondary login stores false in useToken. The fixed flags in doInBackground decide
        // what the request receives.
        startLogin(userName, password, organizationName, false, header, ServiceMethod.SECONDARY_TOKEN_LOGIN);
    }

    /**
     * Dispatches a request for a login.
     *
     * @param userName The user's name.
     * @param password Password.
     * @param organizationName Name of the organization that the user wants to log in to.
     * @param actionToPerform The login method to perform.
     *
     * @see epic.mychart.android.library.utilities.ServiceTask#login, libraryLogin
     */
    private void startLogin(String userName, String password, String organizationName, boolean useToken, String header, ServiceMethod actionToPerform) {
        startLoginWithFlag(userName, password, organizationName, useToken, header, actionToPerform, false);
    }

    /**
     * Dispatches a request for a login.
     *
     * @param userName The user's name.
     * @param password Password.
     * @param organizationName Name of the organization that the user wants to log in to.
     * @param actionToPerform The login method to perform.
     * @param tokenFlag token flag.
     */
    private void startLoginWithFlag(String userName, String password, String organizationName, boolean useToken, String header, ServiceMethod actionToPerform, boolean tokenFlag) {
        this.userName = userName;
        this.password = password;
        this.useToken = useToken;
        organization = organizationName;
        this.tokenFlag = tokenFlag;
        // The header is kept in body, which every login branch passes as the header argument.
        body = header;
        method = actionToPerform;
        executeTask(this, false);
    }

    /**
     * Dispatches a request for a generic object.
     *
     * @param target Method name of the call to make.
     * @param maxResults Maximum number of result objects you want returned.
     */
    public void get(String target, int maxResults) {
        getWithProperties(target, maxResults, null);
    }

    /**
     * Dispatches a request for a generic object with default paging options.
     *
     * @param target Method name of the call to make.
     * @param propertyNames Fields that you want returned.
     */
    public void getWithDefaults(String target, String[] propertyNames) {
        getWithProperties(target, SessionManager.getDefaultMaxResults(), propertyNames);
    }

    /**
     * Dispatches a request for a generic object.
     */
    public void getWithProperties(String target, int maxResults, String[] properties) {
        this.target = target;
        this.maxResults = maxResults;
        propertyNames = properties;
        method = ServiceMethod.GET;
        executeTask(this, false);
    }

    /**
     * Dispatches a request to download an image from a URL.
     */
    public void getImage(String url, int requestWidth, int requestHeight) {
        getImageWithFlag(url, requestWidth, requestHeight, false);
    }

    /**
     * Dispatches a request to download an image from a URL.
     */
    public void getImageWithFlag(String url, int requestWidth, int requestHeight, boolean background) {
        this.url = url;
        width = requestWidth;
        height = requestHeight;
        method = ServiceMethod.GET_IMAGE_FROM_URL;
        executeTask(this, background);
    }

    /**
     * Posts a request, without a timeout set by the caller.
     *
     * @param target URL for the request
     * @param body Request body
     */
    public void postForeground(String target, String body) {
        // A timeout of -1 stands for no timeout set by the caller.
        postWithTimeout(target, body, -1);
    }

    /**
     * Posts a request, in the background.
     *
     * @param target URL for the request
     * @param body Request body
     */
    public void post(String target, String body) {
        // Unlike postForeground, this runs on the shared background pool.
        postInBackground(target, body, -1);
    }

    /**
     * Sets whether this service call should be treated as offline when there is no current session
     * @param offline Whether the service call should be treated as offline or not
     */
    public void setOffline(boolean offline) {this.offline = offline;}

    /**
     * Posts a request, using timeouts, specified by the caller
     *
     * @param target URL for the request
     * @param body Request body
     * @param timeoutMs Milliseconds before the timeout
     */
    public void postWithTimeout(String target, String body, int timeoutMs) {
        postWithOptions(target, body, timeoutMs, false, null);
    }

    /**
     * Posts a request, using timeouts, specified by the caller
     *
     * @param target URL for the request
     * @param body Request body
     * @param timeout Timeout, set by the caller
     * @param organization Organization for the request
     */
    public void postWithData(String target, String body, int timeout, String organization) {
        postWithOptions(target, body, timeout, false, organization);
    }

    /**
     * Posts a request in the background.
     *
     * @param target URL for the request
     * @param body Request body
     * @param timeout Timeout, set by the caller.
     */
    public void postInBackground(String target, String body, int timeout) {
        this.target = target;
        this.body = body;
        maxResults = timeout;
        method = ServiceMethod.POST;
        // Background posts use the shared pool and pass -1 or the caller's timeout through
        // maxResults.
        executeTask(this, true);
    }

    /**
     * Posts a request.
     *
     * @param target URL for the request
     * @param body Request body
     * @param timeout Timeout, set by the caller
     * @param background Whether this is a background task
     */
    public void postWithFlag(String target, String body, int timeout, boolean background) {
        postWithOptions(target, body, timeout, background, null);
    }

    /**
     * Posts a request.
     *
     * @param target URL for the request
     * @param body Request body
     * @param timeout Timeout, set by the caller
     * @param backgroundTask Whether this is a background task
     * @param organization Organization for the request
     */
    public void postWithOptions(String target, String body, int timeout, boolean backgroundTask, String organization) {
        this.target = target;
        // The organization travels in postData, which the POST branch passes to serviceCall.post
        // as its third argument.
        this.postData = organization;
        this.body = body;
        maxResults = timeout;
        method = ServiceMethod.POST;
        executeTask(this, backgroundTask);
    }

    /**
     * Posts a request in the background.
     *
     * @param postData Post data
     * @param header Header data
     * @param target URL for the request
     * @param body Request body
     */
    public void postWithHeaders(String postData, String header, String target, String body) {
        this.target = target;
        this.body = body;
        method = ServiceMethod.POST_BACKGROUND;
        this.postData = postData;
        headerData = header;
        // Header posts always run on the shared background pool.
        executeTask(this, true);
    }

    /**
     * Posts a data stream (such as an image, video, etc) to the server
     *
     * @param target URL for the request
     * @param stream Data stream
     * @param timeOut Timeout, set by the caller
     */
    public void postDataStream(String target, DataStreamProvider stream, int timeOut) {
        this.target = target;
        dataStream = stream;
        maxResults = timeOut;
        method = ServiceMethod.POST_DATA_STREAM;
        executeTask(this, false);
    }

    /**
     * Posts a url request to the server
     *
     * @param url URL of the request
     * @param urlParams Request body
     */
    public void postUrl(String url, String urlParams) {
        this.url = url;
        // The string argument becomes the request body, not the urlParams map.
        body = urlParams;
        method = ServiceMethod.POST_URL;
        executeTask(this, false);
    }

    /**
     * Posts a url request to the server with url parameters
     *
     * @param url URL of the request
     * @param body Request body
     * @param urlParams Data to be appended to the URL
     */
    public void postWithUrlParams(String url, String body, HashMap<String, String> urlParams) {
        // urlParams must be set before postUrl, because postUrl starts the task. Calling postUrl
        // directly sends whatever urlParams already holds, which is null unless set earlier.
        this.urlParams = urlParams;
        postUrl(url, body);
    }

    /**
     * Executes a ServiceTask, either on the regular or the shared executor.
     *
     * @param task The task to execute
     * @param background Whether to run the task on the shared executor
     */
    private static void executeTask(ServiceTask task, boolean background) {
        // execute() uses AsyncTask's serial executor, so foreground requests run one at a time
        // across the app. Background requests go to the shared pool and do not queue behind them.
        // An AsyncTask can be started only once, so a second dispatch call on the same instance
        // throws IllegalStateException.
        if (background) {
            task.executeOnExecutor(getExecutor());
        } else {
            task.execute();
        }
    }

    /**
     * get() returns the string paired with each version. The 2010 entry pairs with an empty
     * string.
     */
    public static enum ServiceVersion {
        MyChart_2010_Service (""),
        MyChart_2011_Service ("_2011"),
        MyChart_2012_Service ("_2012"),
        MyChart_2013_Service ("_2013"),
        MyChart_2014_Service ("_2014"),
        MyChart_2015_Service ("_2015"),
        MyChart_2016_Service ("_2016"),
        MyChart_2017_Service ("_2017"),
        MyChart_2018_Service ("_2018"),
        MyChart_2019_Service ("_2019");

        private String _value;

        ServiceVersion(String value) {
            this._value = value;
        }

        public String get() {
            return _value;
        }

    }

    /**
     * getMethodString is abstract, so every constant must supply the name that is handed to the
     * ServiceRequest constructor.
     */
    private enum ServiceMethod {
        GET_OBJECT {
            String getMethodString() {
                return "getObject";
            }
        },
        GET_LIST {
            String getMethodString() {
                return "getList";
            }
        },
        LOGIN {
            String getMethodString() {
                return "login";
            }
        },
        LIBRARY_LOGIN {
            String getMethodString() {
                return "libraryLogin";
            }
        },
        TOKEN_LOGIN {
            String getMethodString() {
                return "tokenLogin";
            }
        },
        SECONDARY_TOKEN_LOGIN {
            String getMethodString() {
                return "secondaryTokenLogin";
            }
        },
        GET {
            String getMethodString() {
                return "get";
            }
        },
        GET_PATIENT_ACCESSES {
            String getMethodString() {
                return "getPatientAccesses";
            }
        },
        POST {
            String getMethodString() {
                return "post";
            }
        },
        POST_BACKGROUND {
            String getMethodString() {
                return "postBackground";
            }
        },
        GET_IMAGE_FROM_URL {
            String getMethodString() {
                return "getImageFromUrl";
            }
        },
        GET_PHONEBOOK {
            String getMethodString() {
                return "getPhoneBook";
            }
        },
        GET_CUSTOM_STRINGS {
            String getMethodString() {
                return "getCustomStrings";
            }
        },
        POST_DATA_STREAM {
            String getMethodString() {
                return "postDataStream";
            }
        },
        POST_URL {
            String getMethodString() {
                return "postUrl";
            }
        },
        GET_URL_WITH_TIMEOUT {
            String getMethodString() {
                return "getUrlWithTimeout";
            }
        },
        DOWNLOAD_FILE {
            String getMethodString() {
                return "downloadFile";
            }
        };

        abstract String getMethodString();
    }

    public void setServiceVersion(ServiceVersion version) {
        serviceVersion = version;
    }

    /**
     * Gets the list of organizations that were not successfully linked
     * @return List of OrganizationInfo objects
     */
    public List<OrganizationInfo> getFailedOrganizations() {
        // A new list is always returned, empty rather than null when there are no organizations.
        List<OrganizationInfo> failedOrgs = new ArrayList<OrganizationInfo>();
        if (organizations == null) {
            return failedOrgs;
        }
        for (OrganizationInfo org : organizations) {
            // Any status other than Success counts as failed, including a null status.
            if (org.getLinkStatus() != OrganizationLinkUtil.LinkStatus.Success) {
                failedOrgs.add(org);
            }
        }
        return failedOrgs;
    }

    /**
     * Sets the expected result type
     * @param type Class of the result
     */
    public void setResultType(Class<T> type) {
        resultType = type;
    }

    /**
     * parses a list of organization string into a list of organizations
     * @param headersString Response data from a background organization request
     */
    private void parseOrganizations(String headersString) {
        // If the response is empty, don't set any background organization information
        if (StringUtils.isNullOrEmpty(headersString)) {
            organizations.clear();
            return;
        }

        // Split header from the rest of the data
        String[] delims = headersString.split("~", 2);
        // With no "~" there is no header name to check, so any earlier organization data is
        // discarded.
        if (delims.length < 2) {
            organizations.clear();
            return;
        }

        // The header name must match exactly and case-sensitively. Anything else clears the list.
        if (delims[0].equals("X-Epic-H2G-CommunityLinkHeader")) {
            // Get results for each organization
            String[] organizationStrings = delims[1].split("~");
            for (String organizationString : organizationStrings) {
               // Entries are appended, not replaced. onPostExecute runs once per task, so the list
               // starts empty here.
               organizations.add(new OrganizationInfo(organizationString));
            }
        } else {
            organizations.clear();
        }
    }
}
