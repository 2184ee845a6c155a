package org.pelrovel.patient.examples;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Opens the portal web view for the patient and prints the page it loads.
 */
class WebViewExample {
    static void open(ComponentHostActivity host, PatientContext patient) throws InterruptedException {
        host.launchComponentFragment(MyChartWebViewFragment.newInstance(patient, "Shortcuts", false),
                NavigationType.DRILLDOWN);
        ComponentHostExample.settle();
        WebView webView = host.findViewById(R.id.wp_mychartweb_webview);
        System.out.println("== page " + shadowOf(webView).getLastLoadedUrl());
    }
}
