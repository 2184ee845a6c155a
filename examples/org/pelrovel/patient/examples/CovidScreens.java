/*
 * Backs the "covidstatus" and "covidbarcodes" components. openStatus installs a
 * VaccinePdfGenerator handler on the server and registers DeepLinks with the process-wide
 * ComponentAPIProvider. Only then does it push CovidStatusFragment. openBarcodes reuses that
 * setup, settles, and clicks the scan-QR button. DeepLinks builds query-string links and opens
 * them as ACTION_VIEW intents.
 */
package org.pelrovel.patient.examples;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.standin.PortalServer;
import com.brivitra.patientengagement.standin.VaccinePdfGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The example's COVID-19 cases: "covidstatus" opens the status screen, with a deep-link component
 * registered as the host's part; "covidbarcodes" then taps its scan button.
 */
public class CovidScreens {

    static void openStatus(ComponentHostActivity host, PortalServer server, PatientContext patient) throws Exception {
        // Registered before the fragment starts, so its first requests to VaccinePdfGenerator.PATH
        // are already answered.
        server.handle(VaccinePdfGenerator.PATH, new VaccinePdfGenerator(3));
        // The registration stays in place after this screen, for anything later in the same
        // process.
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.DeepLinkManager, new DeepLinks());
        host.launchComponentFragment(CovidStatusFragment.newInstance(patient, true, "COVID-19"), NavigationType.DRILLDOWN);
    }

    static void openBarcodes(ComponentHostActivity host, PortalServer server, PatientContext patient) throws Exception {
        // settle() has to run before the click so the status screen has loaded and the button is
        // in the layout.
        openStatus(host, server, patient);
        ComponentHostExample.settle();
        host.findViewById(R.id.wp_covid_status_scan_qr_codes).performClick();
    }

    /** The host's deep-link component: epichttp://feature?name=value links, opened as views. */
    public static class DeepLinks implements IDeepLinkComponentAPI {
        @Override
        public Intent makeIntentForActivity(String epicHttpUrl, Context context) {
            // The link becomes the intent's data, and the Context is not used.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(epicHttpUrl));
        }

        @Override
        public String constructEpicHttpDeepLinkUrl(String feature, HashMap<String, String> parameters) {
            Uri.Builder link = new Uri.Builder().scheme("epichttp").authority(feature);
            // A TreeMap sorts by key, so the link does not depend on HashMap order. {b=2, a=1}
            // gives "?a=1&b=2" after the feature, with values percent-encoded by
            // appendQueryParameter. A null key throws.
            for (Map.Entry<String, String> parameter : new TreeMap<>(parameters).entrySet()) {
                link.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return link.build().toString();
        }

        @Override
        public void launchActivity(Context context, IPEPerson person, String link, String descriptor) {
            // The person and descriptor are not used. Only the link is printed and started.
            System.out.println("== deep link opened: " + link);
            context.startActivity(makeIntentForActivity(link, context));
        }
    }
}
