/*
 * Runs ServiceTask requests end to end against a PortalServer on loopback. Before each test the
 * server starts, a few paths get handlers, and a UserContext read from the server's session.json
 * becomes the current session. Each request reports through a Recorder, which appends its outcome
 * to the shared results list. await polls that list while draining the main looper, so callbacks
 * posted to the main thread run on the test thread. Successes and ServiceResult failures share the
 * list and are taken in arrival order, one per await.
 */
package epic.mychart.android.library.utilities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.ServiceObject;
import epic.mychart.android.library.customobjects.ServiceResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.OrganizationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** ServiceTask and its ServiceRequest against the portal server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTaskTest {
    /**
     * The field name Name matches the key in the JSON replies this test reads, and the class is
     * passed as the result type.
     */
    public static class Account implements ServiceObject {
        String Name;
    }

    /**
     * The class is an inner class so it can reach results. Both callbacks append to the same list,
     * so each test tells success from failure by the type it casts to.
     */
    private class Recorder<T> implements ResultCallback<T> {
        public void onSuccess(T result) { results.add(result); }
        public void onFailure(ServiceResult result) { results.add(result); }
    }

    private static final String LINK_HEADER = "X-Epic-H2G-CommunityLinkHeader";
    /** Answers with the request, and links the organizations that its link header names as they say. */
    private static final HttpHandler ECHO = ex -> {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String links = ex.getRequestHeaders().getFirst(LINK_HEADER);
        if (links != null) {
            // Copying the link header back lets an OrganizationResult read link statuses from the
            // reply.
            ex.getResponseHeaders().set(LINK_HEADER, links);
        }
        PortalServer.send(ex, 200, "text/plain", (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body).getBytes(UTF_8));
    };

    private final List<Object> results = new ArrayList<>();
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        // Paths that get no handler here, such as legacy/account and legacy/none, are left to
        // PortalServer's own handling.
        server.handle("/legacy/echo", ECHO);
        server.handle("/login", ECHO);
        // The reply is the JSON literal null, which is used to test a successful but empty result.
        server.handle("/legacy/null", ex -> PortalServer.send(ex, 200, "application/json", "null".getBytes(UTF_8)));
        // Having a session matters: with one, an offline task still sends its request, and without
        // one it is skipped.
        ContextProvider.get().setContext(new Gson().fromJson(server.text("session.json"), UserContext.class));
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the session keeps it from carrying over into the next test.
        ContextProvider.get().setContext(null);
    }

    @Test
    public void getObjectShowsLoadingDialogAndDeliversObject() throws Exception {
        MyChartActivity activity = Robolectric.buildActivity(MyChartActivity.class).setup().get();
        // Passing an activity makes the task show a loading dialog. Because that dialog is shown
        // through a fragment transaction, the pending transactions are executed before it is
        // looked up.
        new ServiceTask<Account>(activity, new Recorder<>()).getObject("legacy/account", new String[] {"Name"}, Account.class, "all");
        activity.getSupportFragmentManager().executePendingTransactions();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.wp_loading_message);
        assertEquals(activity.getString(R.string.wp_loadingdialog_general), message.getText().toString());

        assertEquals("Sam Lee", ((Account) await()).Name);
        // The dialog is dismissed through another transaction, which must also be executed before
        // isShowing can report false.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(LoadingDialog.isShowing(activity.getSupportFragmentManager()));
    }

    @Test
    public void successDeliversEachRequestsReply() throws Exception {
        new ServiceTask<String>(new Recorder<>()).post("legacy/echo", "hello");
        assertEquals("POST /legacy/echo hello", await());
        new ServiceTask<String>(new Recorder<>()).login("sam", "pass word", "ORG1~ORG2", "MAIN");
        // The login body is form-encoded with the space written as %20. The organization parameter
        // takes the last argument, "MAIN", not the "ORG1~ORG2" list.
        assertEquals("POST /login userName=sam&password=pass%20word&organization=MAIN&useToken=true&flag=false", await());
        new ServiceTask<String>(new Recorder<>()).getWithProperties("legacy/echo", 5, new String[] {"Name", "Id"});
        // The properties are joined with a comma, encoded as %2C, and followed by maxResults. The
        // trailing space is the empty GET body.
        assertEquals("GET /legacy/echo?properties=Name%2CId&maxResults=5 ", await());
        // This handler returns the request's query string as Name, so the test can inspect which
        // parameters were sent.
        server.handle("/legacy/query", ex -> PortalServer.send(ex, 200, "application/json",
                new Gson().toJson(java.util.Collections.singletonMap("Name", ex.getRequestURI().getQuery())).getBytes(UTF_8)));
        new ServiceTask<Account>(new Recorder<>()).getObjectWithOrg("legacy/query", null, Account.class, null, "ORG2");
        // The organization is appended as the last query parameter.
        assertTrue(((Account) await()).Name.endsWith("&organization=ORG2"));
        new ServiceTask<List<Account>>(new Recorder<>()).getObjectList("legacy/accounts", null, Account.class, null);
        assertEquals("Alex Lee", ((List<Account>) await()).get(1).Name);
        // offline is skipped only without a session
        ServiceTask<String> offline = new ServiceTask<>(new Recorder<>());
        offline.setOffline(true);
        offline.post("legacy/echo", "still sent");
        assertEquals("POST /legacy/echo still sent", await());
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        // A 404 reply goes to onFailure, and its details carry the status line.
        new ServiceTask<String>(new Recorder<>()).get("legacy/none", 5);
        ServiceResult missing = (ServiceResult) await();
        assertFalse(missing.isSuccess());
        assertEquals("HTTP 404 Not Found", missing.getDetails());

        // A JSON null reply still counts as success, but it arrives through onFailure with a null
        // result.
        new ServiceTask<Account>(new Recorder<>()).getObject("legacy/null", null, Account.class, null);
        ServiceResult empty = (ServiceResult) await();
        assertTrue(empty.isSuccess());
        assertNull(empty.getResult());

        RuntimeException thrown = new IllegalStateException("bad reply");
        // An exception thrown from onSuccess is caught and passed to onFailure as a ServiceResult
        // that carries the exception.
        new ServiceTask<String>(new Recorder<String>() {
            public void onSuccess(String result) { throw thrown; }
        }).post("legacy/echo", "x");
        assertTrue(((ServiceResult) await()).hasException());

        // when onFailure throws as well, the activity reports the error and still hides its dialog
        MyChartActivity activity = Robolectric.buildActivity(MyChartActivity.class).setup().get();
        new ServiceTask<String>(activity, "Saving", new Recorder<String>() {
            public void onSuccess(String result) { throw thrown; }
            public void onFailure(ServiceResult result) { results.add(result); throw new IllegalStateException(); }
        }).postForeground("legacy/echo", "x");
        assertTrue(((ServiceResult) await()).hasException());
        assertEquals(activity.getString(R.string.wp_service_error), ShadowToast.getTextOfLatestToast());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(LoadingDialog.isShowing(activity.getSupportFragmentManager()));

        // Without a session, the offline flag stops the request, and onFailure gets a
        // ServiceResult that explains this without an exception.
        ContextProvider.get().setContext(null);
        ServiceTask<String> offline = new ServiceTask<>(new Recorder<>());
        offline.setOffline(true);
        offline.post("legacy/echo", "x");
        ServiceResult skipped = (ServiceResult) await();
        assertFalse(skipped.hasException());
        assertEquals("Offline: no request was sent", skipped.getDetails());
    }

    @Test
    public void organizationResultListsOrganizationsThatFailedToLink() throws Exception {
        ServiceTask<OrganizationResult> task = new ServiceTask<>(new Recorder<>());
        // The result type must be set before the post so that the reply is parsed into an
        // OrganizationResult.
        task.setResultType(OrganizationResult.class);
        // The post data goes into the URL as an encoded postData parameter, and the header is
        // echoed back. Of entries A to D, only the Success entry is left out of the failed list;
        // the Pending entry and the entry with no status are listed with a null link status.
        task.postWithHeaders("a=1", "A:Success~B:Failed~C:Pending~D", "legacy/echo", "link");
        OrganizationResult result = (OrganizationResult) await();
        assertEquals("POST /legacy/echo?postData=a%3D1 link", result.getResponse());
        assertEquals("HTTP 200 OK", result.getDetails());
        List<String> failed = new ArrayList<>();
        for (OrganizationInfo org : result.getFailedOrganizations()) {
            failed.add(String.valueOf(org.getLinkStatus()));
        }
        assertEquals("[Failed, null, null]", failed.toString());

        ServiceTask<OrganizationResult> unlinked = new ServiceTask<>(new Recorder<>());
        unlinked.setResultType(OrganizationResult.class);
        // With no post data and no link header, the failed list is empty rather than null.
        unlinked.postWithHeaders(null, null, "legacy/echo", "x");
        assertTrue(((OrganizationResult) await()).getFailedOrganizations().isEmpty());
    }

    /**
     * The loop waits at most about 5 seconds, 250 rounds of 20 ms, and idles the main looper each
     * round so posted callbacks run. If nothing arrives, remove(0) throws and the test fails.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }
}
