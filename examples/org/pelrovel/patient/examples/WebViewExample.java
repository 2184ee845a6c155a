/*
 * Backs the "webview" component. open() can override the server's GetMyChartUrl answer, pushes the
 * portal web view fragment, and settles. It stops early if the fragment closed the host. Otherwise
 * it prints the loaded URL and can pass a link to the web view client. It can then press the
 * positive button of the dialog that link raised and print the intent that starts.
 */
package org.pelrovel.patient.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.standin.PortalServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the portal web view for the patient and prints the page it loads. -Dreply=FILE answers
 * mychartweb/GetMyChartUrl with the portal stand-in's file FILE instead; -Dlink=URL follows a link
 * from the page as the web view does; -Dopen=true prints the leave-app dialog, taps "Open" and
 * prints what it starts.
 */
class WebViewExample {
    static void open(ComponentHostActivity host, PatientContext patient, PortalServer server) throws InterruptedException {
        String reply = System.getProperty("reply");
        if (reply != null) {
            // Registered before the fragment launches, so its first request gets the file, always
            // sent with status 200 and a JSON content type.
            server.handle("/mychartweb/GetMyChartUrl", exchange -> PortalServer.send(exchange, 200, "application/json", server.data(reply)));
        }
        host.launchComponentFragment(MyChartWebViewFragment.newInstance(patient, "Shortcuts", false),
                NavigationType.DRILLDOWN);
        ComponentHostExample.settle();
        // The fragment is the host's first, so closing it on a failure finishes the host, and the
        // latest toast carries the message.
        if (host.isFinishing()) {
            System.out.println("== closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        WebView webView = host.findViewById(R.id.wp_mychartweb_webview);
        System.out.println("== page " + shadowOf(webView).getLastLoadedUrl());
        String link = System.getProperty("link");
        if (link != null) {
            // Calls the client as the web view would for a navigation. True means the client takes
            // the URL over instead of loading it in the page.
            boolean leaves = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
            System.out.println("== link " + link + (leaves ? " asks before leaving the app" : " stays in the page"));
            ComponentHostExample.settle();
        }
        // Relies on the latest dialog being the one the link step just raised.
        if (Boolean.getBoolean("open")) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("== dialog " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ComponentHostExample.settle();
            // The action and data of the intent the positive button started are printed.
            Intent started = shadowOf(host).getNextStartedActivity();
            System.out.println("== started " + started.getAction() + " " + started.getDataString());
        }
    }
}
