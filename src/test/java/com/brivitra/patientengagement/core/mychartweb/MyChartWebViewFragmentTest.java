/*
 * Opens the web view fragment inside a component host activity, against a local portal server. It
 * drives the fragment the way the page and the WebView would: through the JavaScript interface,
 * the chrome and view clients, the download listener and back presses. open() parses the patient
 * from session.json, launches the fragment, and keeps the activity and its WebView. waitFor lets
 * the page request come back from the server. reply() swaps the server's answer to exercise error
 * and leave-the-app paths, and the component registry is emptied around every test so registered
 * upload handlers don't carry over.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentRegistry;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrovel.patient.examples.ComponentHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyChartWebViewFragmentTest.PostingWebView.class)
public class MyChartWebViewFragmentTest {

    /** Robolectric's WebView records loadUrl but not postUrl. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last posted URL and body, null until a post happens.
         */
        String postedUrl;
        byte[] postedData;
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /** A component host that is also the fragment's manager, and records its calls. */
    public static class ManagerHost extends ComponentHostActivity implements MyChartWebViewFragment.Manager {
        /**
         * Manager callbacks in order, as "close" or "httpError".
         */
        final List<String> calls = new ArrayList<>();
        public void onMyChartRequestsClose(MyChartWebViewFragment fragment) { calls.add("close"); }
        public void onHttpError(MyChartWebViewFragment fragment) { calls.add("httpError"); }
    }

    private PortalServer server;
    private ComponentHostActivity host;
    private WebView webView;

    /**
     * Runs both before and after each test, so registrations neither come in from earlier tests
     * nor leak out.
     */
    @Before
    @After
    public void clearRegistry() throws Exception {
        ComponentRegistry.clear();
    }

    @Before
    public void startServer() throws Exception { server = PortalServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void signsOnToThePortalPageThatTalksToTheHost() throws Exception {
        // With single sign-on the page is posted rather than loaded, so the test waits on the
        // posted URL.
        open(ComponentHostActivity.class, true);
        PostingWebView shadow = Shadow.extract(webView);
        waitFor(() -> shadow.postedUrl != null);
        assertEquals(server.getUrl() + "mychartweb/page.html", shadow.postedUrl);
        // The body is form-encoded, with a space sent as %20.
        assertEquals("token=stand-in%20token&activity=shortcuts", new String(shadow.postedData, StandardCharsets.UTF_8));

        // The page reaches the host through the interface named WPAndroid.
        MyChartJavascriptInterface page = (MyChartJavascriptInterface) shadow.getJavascriptInterface("WPAndroid");
        page.setWebViewTitle("Shortcuts");
        page.disableCloseButton();
        // Each call is followed by idle() so any work it queued on the main looper has run before
        // the check.
        idle();
        assertEquals("Shortcuts", host.getTitle().toString());
        assertFalse(host.findViewById(R.id.wp_mychartweb_close).isEnabled());
        page.closeWindow("Shortcuts saved");
        idle();
        assertEquals("Shortcuts saved", ShadowToast.getTextOfLatestToast());
        // Closing from the page shows its message as a toast and finishes the host.
        assertTrue(host.isFinishing());
    }

    @Test
    public void titlesWithHttpErrorsAndWindowCloseReachTheManager() throws Exception {
        ManagerHost host = open(ManagerHost.class, false);
        // Without single sign-on the page goes through loadUrl, which the standard shadow records.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(server.getUrl() + "mychartweb/page.html", shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The first four titles report HTTP errors. "Shortcuts", "1404", "4040 items" and "Page 3"
        // don't, so a code counts only as a whole three-digit word.
        for (String title : Arrays.asList("404 Not Found", "Error 503", "500", "service unavailable", "Shortcuts", "1404", "4040 items", "Page 3")) {
            chrome.onReceivedTitle(webView, title);
        }
        // The window close arrives after the four errors as "close".
        chrome.onCloseWindow(webView);
        assertEquals(Arrays.asList("httpError", "httpError", "httpError", "httpError", "close"), host.calls);
    }

    @Test
    public void aReplyWithoutAPageEndsInTheServerErrorPath() throws Exception {
        // Set before open(), because the page request is made while the fragment opens.
        reply("mychartweb/no-redirect.json");
        open(ManagerHost.class, false);
        waitFor(() -> host.isFinishing());
        // The host finishes with a toast whose text ends in the missing field's name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("No RedirectURL"));
    }

    /** A reply to launch outside the app, links to hosts outside the allowed ones and downloads ask first. */
    @Test
    public void leavesTheAppOnlyAfterAsking() throws Exception {
        reply("mychartweb/outside-app.json");
        open(ManagerHost.class, false);
        // A dialog is shown and no page is loaded until the user answers.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertLeavesFor("https://visits.example.org/shortcuts");

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on the portal server stays in the WebView (false); a link to another host is
        // taken over (true) and asks first.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.getUrl() + "mychartweb/page.html?step=2"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example.org/help"));
        assertLeavesFor("https://elsewhere.example.org/help");
        // Even a download from the portal server itself asks before leaving.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.getUrl() + "pdf/visit-summary.pdf", "", "", "application/pdf", 0);
        assertLeavesFor(server.getUrl() + "pdf/visit-summary.pdf");
    }

    private void assertLeavesFor(String url) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(url));
        // Confirming starts an ACTION_VIEW intent for exactly that URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void imageUploadsOfferTheWaysAndAnswerThePageOnce() throws Exception {
        open(ManagerHost.class, false);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ShadowActivity activity = shadowOf(host);
        List<Uri[]> answers = new ArrayList<>();

        // Null accept types decline the chooser, so the page gets no answer.
        assertFalse(chrome.onShowFileChooser(webView, answers::add, params((String[]) null)));

        assertTrue(chrome.onShowFileChooser(webView, answers::add, params("image/png")));
        assertArrayEquals(new CharSequence[]{"Take a photo", "Choose a photo"}, choices().getItems());
        // Item 1 is "Choose a photo": a picker limited to the accepted type, whose result URI is
        // sent to the page.
        choices().clickOnItem(1);
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{"image/png"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://photos/7")}, answers.remove(0));

        // The camera writes to a file of ours, whatever it answers.
        chrome.onShowFileChooser(webView, answers::add, params("image/*"));
        choices().clickOnItem(0);
        Intent camera = activity.getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The answer is the EXTRA_OUTPUT URI even though the camera returned no data.
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.remove(0));

        // Cancelling the choice or the camera answers with nothing; a late file is refused.
        chrome.onShowFileChooser(webView, answers::add, params("video/mp4, .pdf"));
        // Two accept types in one comma-separated string give three ways; the pdf type adds
        // "Choose a file".
        assertArrayEquals(new CharSequence[]{"Record a video", "Choose a video", "Choose a file"},
                choices().getItems());
        // Cancelling the dialog answers with an empty array.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        chrome.onShowFileChooser(webView, answers::add, params("image/*"));
        choices().clickOnItem(0);
        // A cancelled camera result also answers with an empty array.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answers.remove(0).length);
        assertEquals(0, answers.remove(0).length);
        ((MyChartWebChromeClient) chrome).onFileReceived(FileChooserType.FileChooser, new Intent().setData(photo));
        // The page has already been answered, so a late file brings only the attachment-error
        // toast.
        assertEquals(host.getString(R.string.wp_core_filechooser_attachmenterror), ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());

        // An upload component that takes the request leaves no dialog.
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.WebUploadBridging,
                (IWebUploadComponentAPI) (a, callback, types) -> types[0].equals("video/*"));
        // Reset so that the null check sees only dialogs from this point on.
        ShadowAlertDialog.reset();
        assertTrue(chrome.onShowFileChooser(webView, answers::add, params("video/*")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Back runs the page's first popup, previous step or cancel; the script's answers are read as booleans. */
    @Test
    public void backGoesThroughThePageBeforeClosing() throws Exception {
        ManagerHost host = open(ManagerHost.class, false);
        host.onBackPressed();
        // A popup count of 2 makes Back run the script that closes the visible popups.
        answer("2");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("$('.lightbox_overlay:visible').each"));
        host.onBackPressed();
        // 0 popups, then true: Back runs the script that goes to the previous step.
        answer("0");
        answer("true");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("$(this).click();return false;"));
        host.onBackPressed();
        // "false" and "null" read as no; "1" reads as yes and triggers the cancel-workflow script,
        // and the manager still gets no call.
        answer("false");
        answer("null");
        answer("1");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("('button cancelworkflow')[0].click()"));
        assertTrue(host.calls.isEmpty());
        host.onBackPressed();
        // With every answer a no (empty, null, 0 or false), Back falls through to closing,
        // reported to the manager as "close".
        for (String answer : new String[]{"", null, "0", "0", "false", "false"}) {
            answer(answer);
        }
        assertEquals(Arrays.asList("close"), host.calls);
    }

    private <T extends ComponentHostActivity> T open(Class<T> hostClass, boolean singleSignOn) {
        T activity = Robolectric.buildActivity(hostClass).setup().get();
        // Stored before launching, so helpers such as assertLeavesFor can reach the activity that
        // started the intent.
        host = activity;
        PatientContext patient = new Gson().fromJson(server.text("session.json"), PatientContext.class);
        activity.launchComponentFragment(MyChartWebViewFragment.newInstance(patient, "Shortcuts", singleSignOn), NavigationType.DRILLDOWN);
        // Idling runs the fragment transaction so the WebView exists when it is looked up.
        idle();
        webView = activity.findViewById(R.id.wp_mychartweb_webview);
        return activity;
    }

    /** The server stand-in answers the page request with the data file instead. */
    private void reply(String file) {
        // Replaces the server's handler for the page-URL request with a fixed JSON reply.
        server.handle("/mychartweb/GetMyChartUrl", exchange -> PortalServer.send(exchange, 200, "application/json", server.data(file)));
    }

    private void answer(String scriptResult) {
        // Answers the callback of the script evaluated last.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(scriptResult);
    }

    /** Lets the web service call to the server stand-in come back. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 250 x 20 ms, about 5 seconds, without failing; the next assertion then
        // reports the problem.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static ShadowAlertDialog choices() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebChromeClient.FileChooserParams params(String... acceptTypes) {
        // Only the accept types vary; the mode is always MODE_OPEN and createIntent returns null.
        return new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return acceptTypes; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
