/*
 * Tests CovidStatusFragment against served infection-control data, using a fresh CovidScreenHost
 * before each test that is stopped after it. Tests that need another patient or an unused server
 * stop the host and build a new one partway through. open() serves the status with an edit,
 * launches the fragment and waits until its loading view is gone. share() picks an option in the
 * export dialog, and alert() waits for the androidx alert that may follow and returns its message.
 * The PDF tests register a VaccinePdfGenerator on the server to count polls.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import static com.brivitra.patientengagement.infectioncontrol.fragments.CovidScreenHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.standin.VaccinePdfGenerator;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class CovidStatusFragmentTest {
    private CovidScreenHost screen;

    @Before
    public void start() throws Exception {
        screen = new CovidScreenHost();
    }

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private void open(PatientContext patient, boolean labSecurity, UnaryOperator<String> status) throws Exception {
        // Registered before launch, so that the fragment's first status request already gets the
        // change.
        screen.serve("status", status);
        screen.launch(CovidStatusFragment.newInstance(patient, labSecurity, "COVID-19"));
        await(() -> screen.view(R.id.wp_covid_status_loadingview).getVisibility() == View.GONE);
    }

    private int visibility(int id) {
        return screen.view(id).getVisibility();
    }

    /** Picks the share dialog's option with the given text. */
    private void share(String option) {
        screen.view(R.id.wp_covid_status_export).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // Clicks every item whose text equals option; when none matches, nothing is clicked and
        // the later wait fails.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(option)) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
    }

    private static String alert() throws Exception {
        // The share dialog is a framework AlertDialog and doesn't match, so this waits until the
        // androidx alert appears.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsTheStatusAndOpensTheVaccinePdfOnceGenerated() throws Exception {
        // Constructed with 2, the generator has counted 3 polls by the time the record opens, as
        // asserted below.
        VaccinePdfGenerator pdf = new VaccinePdfGenerator(2);
        screen.server.handle(VaccinePdfGenerator.PATH, pdf);
        open(screen.patient, true, text -> text);
        String shown = screen.shown();
        for (String text : new String[] {"Sam Rivera", "Date of birth: Jun 12, 1984", "Partly vaccinated (2 of 3 doses)",
                "Dose 3 due Jan 15, 2030", "Dose 2: Apr 30, 2021", "Dose not verified", "Not detected", "Low risk",
                "Answered 5 hours ago", "View history", "Share"}) {
            // Each text must end a line of shown(), so a text appearing only partway through a
            // line doesn't count.
            assertTrue(text + " in:\n" + shown, shown.contains(text + "\n"));
        }

        share("Download vaccine record (PDF)");
        ShadowActivity host = shadowOf(screen.host);
        await(() -> host.peekNextStartedActivity() != null);
        // The record opens as an activity whose data string carries the PDF attachment id.
        assertEquals("epichttp://attachment?dcsExt=PDF&dcsId=covid-vaccine-record", host.getNextStartedActivity().getDataString());
        assertEquals(3, pdf.getPolls());
        // The loading frame is hidden again once the PDF has opened.
        assertEquals(View.GONE, visibility(R.id.wp_covid_status_loading_frame));
    }

    @Test
    public void rowsLinksAndButtonsFollowSecurityAndHealthCards() throws Exception {
        // no wallet, no PDF, no screening link, no lab security: the vaccine row alone, closed
        open(screen.patient, false, text -> text.replace("\"ScreeningEpicHttp\": \"epichttp://questionnaire?id=covid-screening\",", "")
                .replace("HealthCardAvailable\": true", "HealthCardAvailable\": false").replace("\"CanDownloadPDF\": true", "\"CanDownloadPDF\": false"));
        // A single row means only the vaccine row was built.
        assertEquals(1, ((LinearLayout) screen.view(R.id.wp_covid_status_detail_rows)).getChildCount());
        assertFalse(screen.shown().contains("Dose not verified"));
        for (int id : new int[] {R.id.wp_covid_status_screening_link, R.id.wp_covid_status_view_history_link,
                R.id.wp_covid_status_scan_qr_codes, R.id.wp_covid_status_export}) {
            assertEquals(View.GONE, visibility(id));
        }
        // resource links open a browser, or say that none can
        RecyclerView links = screen.view(R.id.wp_covid_status_resources_list);
        links.getChildAt(1).performClick();
        // Before activity checking is on, any intent starts, and its data can be read back.
        assertEquals("https://example.org/covid-19/testing", shadowOf(screen.host).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric fails to start activities that nothing resolves,
        // so the next link shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        links.getChildAt(0).performClick();
        assertEquals("This link couldn't be opened.", ShadowToast.getTextOfLatestToast());

        // without immunization security: test and screening rows; test results alone allow the wallet
        screen.stop();
        screen = new CovidScreenHost();
        // A patient whose only security point is GENERALQUESTIONNAIRE, pointed at this host's
        // server URL.
        PatientContext noImmunizations = new Gson().fromJson("{\"organization\": {\"serverUrl\": \"" + screen.server.getUrl()
                + "\"}, \"patient\": {\"securityPoints\": [\"GENERALQUESTIONNAIRE\"]}}", PatientContext.class);
        open(noImmunizations, true, text -> text);
        assertEquals(2, ((LinearLayout) screen.view(R.id.wp_covid_status_detail_rows)).getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.wp_covid_status_scan_qr_codes));
        assertEquals(View.VISIBLE, visibility(R.id.wp_covid_status_view_history_link));

        // a failed load shows the error text
        screen.stop();
        screen = new CovidScreenHost();
        // A change that returns null answers HTTP 500.
        open(screen.patient, true, text -> null);
        assertEquals(View.VISIBLE, visibility(R.id.wp_covid_status_errortext));
        assertEquals(View.GONE, visibility(R.id.wp_covid_status_content_root));
    }

    @Test
    public void pdfPollingGivesUpAfterTenRetriesAndFailuresAlert() throws Exception {
        // With Integer.MAX_VALUE the count reaches 11, the first poll plus ten retries, before the
        // slow-record alert shows.
        VaccinePdfGenerator pdf = new VaccinePdfGenerator(Integer.MAX_VALUE);
        screen.server.handle(VaccinePdfGenerator.PATH, pdf);
        open(screen.patient, true, text -> text);
        share("Download vaccine record (PDF)");
        assertEquals("Your vaccine record is taking longer than usual to prepare. Try again in a few minutes.", alert());
        assertEquals(11, pdf.getPolls());

        screen.stop();
        screen = new CovidScreenHost();
        // This new server has no PDF handler, so the download fails and the generic error alert
        // shows.
        open(screen.patient, true, text -> text);
        share("Download vaccine record (PDF)");
        assertEquals("Your vaccine record couldn't be downloaded. Try again later.", alert());
        assertEquals(View.GONE, visibility(R.id.wp_covid_status_loading_frame));

        // leaving the screen while the record is generating stops the polling
        screen.stop();
        screen = new CovidScreenHost();
        pdf = new VaccinePdfGenerator(Integer.MAX_VALUE);
        screen.server.handle(VaccinePdfGenerator.PATH, pdf);
        open(screen.patient, true, text -> text);
        share("Download vaccine record (PDF)");
        VaccinePdfGenerator polled = pdf;
        // Waits for the second poll, so that polling is under way when the fragment goes.
        await(() -> polled.getPolls() == 2);
        FragmentManager fragments = screen.host.getSupportFragmentManager();
        // commitNow removes the fragment before the looper runs again.
        fragments.beginTransaction().remove(fragments.getFragments().stream()
                .filter(f -> f instanceof CovidStatusFragment).findFirst().get()).commitNow();
        // Advances 15 s of looper clock. At most 3 polls allows for one request already in flight
        // at removal.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(pdf.getPolls() <= 3);
    }

    @Test
    public void historyWalletAndScreeningOpenTheirScreens() throws Exception {
        open(screen.patient, true, text -> text);
        screen.view(R.id.wp_covid_status_view_history_link).performClick();
        await(() -> screen.shown().contains("Earlier screenings"));
        String history = screen.shown();
        // The history screen lists test results and earlier screenings as separate groups.
        assertTrue(history, history.contains("Test results\nNot detected\nDetected\n"));
        assertTrue(history, history.contains("Earlier screenings\nHigh risk\nDec 18, 2021\n"));
        screen.host.onBackPressed();

        share("Export to health wallet");
        ShadowActivity host = shadowOf(screen.host);
        await(() -> host.peekNextStartedActivity() != null);
        // The started activity carries the wallet intent in EXTRA_INTENT, as a chooser does.
        Intent export = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/smart-health-card", export.getType());
        assertTrue(export.getStringExtra(Intent.EXTRA_TEXT).contains("stand-in.health-card"));
        // From here on, health-cards answers HTTP 500, so the second export shows the load error.
        screen.serve("health-cards", text -> null);
        screen.host.onBackPressed();
        share("Export to health wallet");
        await(() -> screen.shown().contains("Your health cards couldn't be loaded."));
        screen.host.onBackPressed();

        // back from the screening questionnaire the status is loaded again
        screen.view(R.id.wp_covid_status_screening_link).performClick();
        // The screening link is started for a result, so a result can be delivered back to the
        // screen.
        ShadowActivity.IntentForResult screening = host.getNextStartedActivityForResult();
        assertEquals("epichttp://questionnaire?id=covid-screening", screening.intent.getDataString());
        // RESULT_OK from the questionnaire makes the fragment request the status again: the count
        // reaches 2 and the content shows.
        host.receiveResult(screening.intent, Activity.RESULT_OK, null);
        await(() -> screen.requests("status") == 2 && visibility(R.id.wp_covid_status_content_root) == View.VISIBLE);
    }
}
