/*
 * Robolectric tests put an InlineEducationView in a host activity and tap it, while a local server
 * answers the link request the tap sends. The handler records each request's path and body and
 * replies with whatever reply holds, so tests change reply to steer the outcome. After a tap,
 * awaitReply() idles the main looper until the loading dialog is gone, and find() then looks for
 * what the reply produced: a WebViewHostFragment for an allowed host, an
 * ExternalJumpDialogFragment for another host, or a toast on failure. source() builds an education
 * source with a fixed ID for a given context and search term.
 */
package com.brivitra.patientengagement.core.ui;

import static com.brivitra.patientengagement.core.inlineeducation.InlineEducationContext.ALLERGIES;
import static com.brivitra.patientengagement.core.inlineeducation.InlineEducationContext.IMMUNIZATIONS;
import static com.brivitra.patientengagement.core.inlineeducation.InlineEducationContext.LAB_RESULTS;
import static com.brivitra.patientengagement.core.inlineeducation.InlineEducationContext.MEDICATIONS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContext;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrovel.patient.examples.ComponentHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InlineEducationViewTest {
    /**
     * Each entry is the request path, a space and the body, in arrival order, so tests compare the
     * exact JSON sent.
     */
    private final List<String> requests = new ArrayList<>();
    /** The server's answer to the next link request; null answers HTTP 500. */
    private String reply = "{\"Url\": \"https://education.example.org/a\", \"AllowedHosts\": [\"education.example.org\"]}";
    private PortalServer server;
    private String session;
    private PatientContext patient;
    private ComponentHostActivity host;
    private FragmentManager fm;
    private InlineEducationView view;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start();
        server.handle("/inlineeducation/link", ex -> {
            requests.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // A null reply is sent as status 500 with an empty body.
            PortalServer.send(ex, reply == null ? 500 : 200, "application/json", (reply == null ? "" : reply).getBytes(UTF_8));
        });
        session = server.text("session.json");
        patient = new Gson().fromJson(session, PatientContext.class);
        host = Robolectric.buildActivity(ComponentHostActivity.class).setup().get();
        fm = host.getSupportFragmentManager();
        // The view is built in code and added at a fixed 100 by 100 size.
        view = new InlineEducationView(host);
        host.addContentView(view, new ViewGroup.LayoutParams(100, 100));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tapFetchesLinkAndOpensAllowedHostInWebViewHost() throws Exception {
        // True means the context is taken; the icon is tinted with a colour from the session's
        // theme.
        assertTrue(view.setInlineEducationSource(source(MEDICATIONS, null), host, patient, null, host));
        ImageView button = (ImageView) view.getChildAt(0);
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#1565C0"), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        assertEquals(host.getString(R.string.wp_inline_education_view_medication), view.getAccessibilityText());

        button.performClick();
        fm.executePendingTransactions();
        // The loading dialog is up as soon as the click's transaction runs, before the reply
        // arrives.
        assertTrue(LoadingDialog.isShowing(fm));
        awaitReply();
        WebViewHostFragment page = find(WebViewHostFragment.class);
        // An allowed host opens inside the app, in the host fragment's WebView.
        assertEquals("https://education.example.org/a", shadowOf((WebView) page.getView()).getLastLoadedUrl());
    }

    @Test
    public void sendsTypeAndContextItemsAndTheEncounterIdentifiers() throws Exception {
        view.setInlineEducationSource(source(MEDICATIONS, "ibuprofen"), host, patient, null, host);
        tap();
        // Without an encounter the request goes to the patient path; the key item is built from
        // the context ID, and a search term adds a keyword item after it.
        assertEquals("/inlineeducation/link/patient {\"InlineEducationType\":2,\"ContextDictionary\":["
                + "{\"Type\":\"1\",\"Name\":\"EducationKeyINI^MED\",\"Value\":\"1001\"},"
                + "{\"Type\":\"1\",\"Name\":\"EducationSearchKeyword\",\"Value\":\"ibuprofen\"}]}", requests.get(0));

        EncounterContext encounter = new Gson().fromJson("{\"patientContext\": " + session
                + ", \"encounter\": {\"identifier\": \"CSN7\", \"universalIdentifier\": \"UCI7\"}}", EncounterContext.class);
        // A blank search term adds no keyword item, and an encounter switches to the encounter
        // path and adds both its identifiers.
        view.setInlineEducationSource(source(LAB_RESULTS, " "), host, patient, encounter, host);
        tap();
        assertEquals("/inlineeducation/link/encounter {\"InlineEducationType\":3,\"ContextDictionary\":["
                + "{\"Type\":\"1\",\"Name\":\"EducationKeyINI^LAB\",\"Value\":\"1001\"}],"
                + "\"NowEncounterCSN\":\"CSN7\",\"NowEncounterUCI\":\"UCI7\"}", requests.get(1));
    }

    @Test
    public void otherHostAsksBeforeLeavingTheApp() throws Exception {
        // This URL's host is not in the allowed list, so a jump dialog is shown instead of the web
        // view.
        reply = "{\"Url\": \"https://elsewhere.example.com/b\", \"AllowedHosts\": [\"education.example.org\"]}";
        view.setInlineEducationSource(source(MEDICATIONS, null), host, patient, null, host);
        tap();
        // The negative button starts nothing and opens no web page.
        jumpDialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(find(WebViewHostFragment.class));

        tap();
        // The positive button sends the URL to an ACTION_VIEW intent, leaving the app.
        jumpDialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://elsewhere.example.com/b"), browser.getData());
    }

    @Test
    public void refusesWithoutSecurityPointAndShowsServerErrorOnFailures() throws Exception {
        // Renaming the theme key hides it from Gson, so the icon falls back to gray.
        PatientContext noTheme = new Gson().fromJson(session.replace("\"theme\"", "\"noTheme\""), PatientContext.class);
        assertTrue(view.setInlineEducationSource(source(IMMUNIZATIONS, null), host, noTheme, null, host));
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP), ((ImageView) view.getChildAt(0)).getColorFilter());
        // This context is refused with false, and the earlier immunization source stays, as the
        // accessibility text shows.
        assertFalse(view.setInlineEducationSource(source(ALLERGIES, null), host, patient, null, host));
        assertEquals(host.getString(R.string.wp_inline_education_view_immunization), view.getAccessibilityText());

        String error = host.getString(R.string.wp_generic_servererror);
        // A Url that isn't a link counts as a failure and shows the generic server error toast.
        reply = "{\"Url\": \"not a link\"}";
        tap();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        reply = null;
        tap();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // An encounter context with no encounter fails before any request: the toast count grows
        // but requests stays at 2.
        EncounterContext noEncounter = new Gson().fromJson("{\"patientContext\": " + session + "}", EncounterContext.class);
        view.setInlineEducationSource(source(IMMUNIZATIONS, null), host, patient, noEncounter, host);
        tap();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(2, requests.size());
        assertNull(find(WebViewHostFragment.class));
    }

    private static IInlineEducationSource source(InlineEducationContext context, String searchTerm) {
        return new IInlineEducationSource() {
            public InlineEducationContext getInlineEducationContext() { return context; }
            public String getInlineEducationContextID() { return "1001"; }
            public String getInlineEducationSearchTerm() { return searchTerm; }
        };
    }

    private void tap() throws InterruptedException {
        view.getChildAt(0).performClick();
        awaitReply();
    }

    /** Runs the main thread until the loading indicator has gone (the reply was handled). */
    private void awaitReply() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Bounded at 200 rounds of 20 ms, about 4 seconds, before the assert fails.
        for (int i = 0; i < 200 && LoadingDialog.isShowing(fm); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(LoadingDialog.isShowing(fm));
    }

    /**
     * Returns the first added fragment of the type, or null when there is none.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private android.widget.Button jumpDialogButton(int which) {
        // The jump dialog fragment must already be added, or find returns null and this call
        // throws.
        return ((AlertDialog) find(ExternalJumpDialogFragment.class).getDialog()).getButton(which);
    }
}
