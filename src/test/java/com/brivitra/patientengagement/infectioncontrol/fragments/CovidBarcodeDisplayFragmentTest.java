/*
 * Checks the COVID barcode screen through CovidScreenHost. It reaches the screen once from the
 * status screen's scan button, and otherwise opens it directly with a status edited as text.
 * open() builds a fresh host and serves health-card-barcodes with its link replaced, or as HTTP
 * 500. It then parses the edited status.json and launches CovidBarcodeDisplayFragment with VACCINE
 * as the only record type. It waits until the loading view is gone, so the assertions see either
 * the loaded or the failed state. Each test stops its host before opening another, and the @After
 * method stops the last one.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import static com.brivitra.patientengagement.infectioncontrol.fragments.CovidScreenHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions.CovidRecordType;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class CovidBarcodeDisplayFragmentTest {
    private CovidScreenHost screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private TextView text(int id) {
        return screen.view(id);
    }

    /** Opens the barcode screen for the stand-in's status as changed, with the vaccine organization alone. */
    private void open(UnaryOperator<String> change, String barcodes) throws Exception {
        open(change, barcodes, true);
    }

    private void open(UnaryOperator<String> change, String barcodes, boolean themed) throws Exception {
        screen = new CovidScreenHost();
        // Runs after the host constructor has set the unaltered session, and before launch.
        // Renaming the "theme" key to "unthemed" leaves the user context without anything under
        // "theme".
        if (!themed) {
            ContextProvider.get().setContext(new Gson().fromJson(screen.server.text("session.json").replace("\"theme\"", "\"unthemed\""), UserContext.class));
        }
        // Swaps the fixed health-cards URL in the barcode data for barcodes. A null barcodes makes
        // the change return null, which serve answers with HTTP 500.
        screen.serve("health-card-barcodes", text -> barcodes == null ? null : text.replace("https://example.org/health-cards", barcodes));
        String json = change.apply(screen.server.text("api/infection-control/status.json"));
        InfectionControlStatus status = new Gson().fromJson(json, InfectionControlStatus.class);
        // Only the vaccine organization info is passed, which is why the second test expects no
        // test result column.
        screen.launch(CovidBarcodeDisplayFragment.newInstance(screen.patient, new HashSet<>(Arrays.asList(CovidRecordType.VACCINE)),
                status.getVaccineStatusOrganizationInfo(), null, status));
        // The loading view goes in both the success case and the failure case, as the error case
        // in the second test shows.
        await(() -> screen.view(R.id.covid_qr_loadingview).getVisibility() == View.GONE);
    }

    @Test
    public void scanShowsTheBarcodesOfEachCardWithBannerLinkAndOrganization() throws Exception {
        screen = new CovidScreenHost();
        // Takes the path the app takes: the status screen loads, its scan button appears, and the
        // click opens the barcode screen.
        screen.launch(CovidStatusFragment.newInstance(screen.patient, true, "COVID-19"));
        await(() -> screen.view(R.id.wp_covid_status_scan_qr_codes).getVisibility() == View.VISIBLE);
        screen.view(R.id.wp_covid_status_scan_qr_codes).performClick();
        // Waits on the last set label, so that both vaccination sets are rendered before the text
        // is read.
        await(() -> screen.shown().contains("Set 2 of 2"));

        String shown = screen.shown();
        // shown() lists visible texts in layout order, so this one substring checks the texts and
        // their order together.
        assertTrue(shown, shown.contains("Vaccinations\nSome vaccinations not verified\nSome of your vaccinations are not included in these QR codes.\n"
                + "1 vaccination included\nSet 1 of 2\nSet 2 of 2\nTest results\nNot detected\n"));
        assertEquals(2, ((LinearLayout) screen.view(R.id.covid_qr_display_vaccination_barcode_container)).getChildCount());
        assertEquals(1, ((LinearLayout) screen.view(R.id.covid_qr_display_test_result_barcode_container)).getChildCount());

        text(R.id.covid_qr_display_vci_link).performClick();
        // The link starts an activity whose data is the URL from the served barcode data.
        assertEquals("https://example.org/health-cards", shadowOf(screen.host).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, screen.view(R.id.covid_qr_display_external_vacc_icon).getVisibility());
        screen.view(R.id.covid_qr_display_external_test_icon).performClick();
        // The test icon opens a framework AlertDialog titled with the name of the test result
        // organization.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Harbor Lab Partners", shadowOf(info).getTitle().toString());
    }

    @Test
    public void bannersFollowTheirTypesAndTheLinkNeedsANameAndUrl() throws Exception {
        // Banner type 1 shows the unavailable texts. A single-space link counts as missing, so the
        // link container is gone.
        open(text -> text.replace("\"VaccinationHealthCardBanner\": \"5\"", "\"VaccinationHealthCardBanner\": \"1\""), " ");
        String shown = screen.shown();
        assertTrue(shown, shown.contains("QR codes unavailable\nPelrovel Health does not offer QR codes for these records.\n"));
        assertEquals(View.GONE, screen.view(R.id.covid_qr_display_vci_container).getVisibility());
        // no test result organization and no test banner: the whole test result column is hidden
        assertFalse(shown.contains("Test results"));
        screen.stop();

        // Banner type 2, vaccine status 2 and GreenLight true, with an empty link and the session
        // without a theme.
        open(text -> text.replace("\"VaccinationHealthCardBanner\": \"5\"", "\"VaccinationHealthCardBanner\": \"2\"")
                .replace("\"VaccineStatus\": \"1\"", "\"VaccineStatus\": \"2\"").replace("GreenLight\": false", "GreenLight\": true"), "", false);
        // without an organization theme the barcodes show all the same
        assertEquals(2, ((LinearLayout) screen.view(R.id.covid_qr_display_vaccination_barcode_container)).getChildCount());
        assertTrue(screen.shown().contains("Vaccinations not supported\nQR codes are not available for your vaccinations.\n"));
        // Vaccine status 2 colors the status text with vaccineCompletedColor.
        assertEquals(InfectionControlActions.vaccineCompletedColor, text(R.id.covid_qr_display_vaccination_status).getCurrentTextColor());
        screen.stop();

        // a failed load shows the error text; in a right-to-left locale the columns move right
        RuntimeEnvironment.setQualifiers("ar");
        // Testing status 1 with a null barcodes argument, so the barcode request answers HTTP 500.
        open(text -> text.replace("\"TestingStatus\": \"2\"", "\"TestingStatus\": \"1\""), null);
        assertEquals(View.VISIBLE, screen.view(R.id.covid_qr_display_error).getVisibility());
        // Testing status 1 colors the test status with testDetectedColor.
        assertEquals(InfectionControlActions.testDetectedColor, text(R.id.covid_qr_display_test_result_status).getCurrentTextColor());
        ConstraintLayout.LayoutParams column = (ConstraintLayout.LayoutParams) screen.view(R.id.covid_qr_display_vaccination_content).getLayoutParams();
        // A horizontal bias of 1 places the vaccination column at the right end of its
        // constraints.
        assertEquals(1f, column.horizontalBias, 0f);
    }
}
