/*
 * Opens one component, chosen by a system property, in ComponentHostActivity inside a Robolectric
 * test, backed by a running PortalServer. The server's session JSON is loaded twice: as the
 * UserContext set on ContextProvider, and as the PatientContext handed to each component. After
 * the component is launched, settle() lets its web calls return. The decor view tree is then
 * printed, and a showing dialog is printed after it.
 */
package org.pelrovel.patient.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the portal server stand-in, signs in its session (session.json), opens the component
 * named by -Dcomponent=NAME in a ComponentHostActivity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentHostExample {
    @Test
    public void open() throws Exception {
        // Started before anything else and stopped in the finally block, so an unknown name or a
        // failing component still stops it.
        PortalServer server = PortalServer.start();
        try {
            // The same JSON fills both contexts: the UserContext goes into the ContextProvider
            // singleton, and the PatientContext is passed to the components.
            String session = server.text("session.json");
            ContextProvider.get().setContext(new Gson().fromJson(session, UserContext.class));
            PatientContext patient = new Gson().fromJson(session, PatientContext.class);
            ComponentHostActivity host = Robolectric.buildActivity(ComponentHostActivity.class).setup().get();
            String component = System.getProperty("component", "loading");
            host.setComponentTitle(component);
            switch (component) {
                // The loading dialog goes straight onto the fragment manager, with nothing placed
                // in the container.
                case "loading": LoadingDialog.showLoadingDialog(true, "Loading your health summary…", "Continue", "Cancel", host.getSupportFragmentManager(), null); break;
                case "onboarding": OnboardingPage.open(host); break;
                case "inlineeducation": InlineEducationExample.open(host, patient); break;
                case "webview": WebViewExample.open(host, patient, server); break;
                // -Dpdf: a URL, a file path, or a path on the server stand-in (portal/pdf/new-format.pdf is PDF 2.0)
                case "pdf": String pdf = System.getProperty("pdf", "pdf/visit-summary.pdf");
                    // Checked in order. Anything containing ":" is parsed as a URI, so a path with
                    // a colon is treated as one too. Otherwise an existing local file becomes a
                    // file URI, and anything else is appended to server.getUrl().
                    host.launchComponentFragment(PdfFragment.newInstance(pdf.contains(":") ? Uri.parse(pdf) : new java.io.File(pdf).exists()
                            ? Uri.fromFile(new java.io.File(pdf)) : Uri.parse(server.getUrl() + pdf), "PDF", false), NavigationType.DRILLDOWN); break;
                case "covidstatus": CovidScreens.openStatus(host, server, patient); break;
                case "covidbarcodes": CovidScreens.openBarcodes(host, server, patient); break;
                // Throws before settle(), so nothing is printed, but the finally block still stops
                // the server.
                default: throw new IllegalArgumentException("No component named " + component);
            }
            settle();
            System.out.println("== screen");
            StartApp.print(host.getWindow().getDecorView(), "");
            // The latest dialog may already have been dismissed, so it is printed only while it is
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on top");
                StartApp.print(dialog.getWindow().getDecorView(), "");
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main thread's work while web calls come back (about a second). */
    static void settle() throws InterruptedException {
        // 20 rounds of 50 ms. idle() runs only work already queued on the main thread, and the
        // sleep gives background web calls time to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
