/*
 * Robolectric tests run PdfFragment and PdfViewModel against a local HTTP server started for each
 * test, which serves a session file and PDFs and can take extra handlers. open() puts a fragment
 * in a new activity; because downloads run on AsyncTask's executor while results are posted to the
 * main looper, idleUntil() alternates idling the looper with short sleeps until a condition holds.
 * Tests cover loading by URI and by bytes, temp files and their deletion, the dialog after a
 * failed download, and saving to Downloads behind a storage permission request. summary() reads
 * the text the viewer shows once a PDF has been rendered.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** PdfFragment in an activity, with PDFs downloaded from the portal server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PdfFragmentTest {
    private PortalServer server;
    private AppCompatActivity activity;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        // The session context is set globally before any fragment or model is used.
        ContextProvider.get().setContext(new Gson().fromJson(server.text("session.json"), UserContext.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadsAndShowsPdf() {
        PdfFragment fragment = open(PdfFragment.newInstance(Uri.parse(server.getUrl() + "pdf/visit-summary.pdf"), "Visit", false));
        // The summary appears only after the download and render, and starts with the PDF version
        // and page count.
        idleUntil(() -> summary(fragment) != null);
        assertTrue(summary(fragment).startsWith("PDF 1.4, 1 page"));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.wp_pdf_display_loading).getVisibility());
    }

    @Test
    public void setUriTakesFileAndHttpAndGivesNullForOtherSchemesAndFailedDownloads() throws Exception {
        // A PDF already on disk, which a file URI should hand back as it is.
        File visit = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.pdf");
        Files.write(visit.toPath(), server.data("pdf/visit-summary.pdf"));
        PdfViewModel model = new PdfViewModel();
        model.setUri(Uri.fromFile(visit), RuntimeEnvironment.getApplication());
        idleUntil(() -> model.getPdfFileHolder().getValue() != null);
        // File equality compares paths, so a file URI gives back the same path rather than a
        // downloaded copy.
        assertEquals(visit, model.getPdfFileHolder().getValue());

        // A content URI is not taken, so the holder returns to null.
        model.setUri(Uri.parse("content://documents/visit.pdf"), RuntimeEnvironment.getApplication());
        idleUntil(() -> model.getPdfFileHolder().getValue() == null);

        model.setUri(Uri.parse(server.getUrl() + "pdf/visit-summary.pdf"), RuntimeEnvironment.getApplication());
        idleUntil(() -> model.getPdfFileHolder().getValue() != null);
        // An HTTP URI is downloaded to a file whose bytes match what the server sent.
        assertArrayEquals(server.data("pdf/visit-summary.pdf"), Files.readAllBytes(model.getPdfFileHolder().getValue().toPath()));

        // A path the server doesn't serve fails the download and clears the holder to null.
        model.setUri(Uri.parse(server.getUrl() + "pdf/missing.pdf"), RuntimeEnvironment.getApplication());
        idleUntil(() -> model.getPdfFileHolder().getValue() == null);

        // a download overtaken by another URI gives nothing, and clearing leaves the caller's own file
        CountDownLatch release = new CountDownLatch(1);
        // The handler blocks until released, so the slow download is still running when the file
        // URI replaces it.
        server.handle("/pdf/slow.pdf", ex -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            PortalServer.send(ex, 200, "application/pdf", server.data("pdf/visit-summary.pdf"));
        });
        model.setUri(Uri.parse(server.getUrl() + "pdf/slow.pdf"), RuntimeEnvironment.getApplication());
        model.setUri(Uri.fromFile(visit), RuntimeEnvironment.getApplication());
        release.countDown();
        CountDownLatch downloadsDone = new CountDownLatch(1);
        // A task queued on the serial executor runs after those before it, so once this latch
        // counts down the slow download has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(downloadsDone::countDown);
        assertTrue(downloadsDone.await(5, TimeUnit.SECONDS));
        // Idling delivers whatever the download posted; the holder must still show the file from
        // the later call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(visit, model.getPdfFileHolder().getValue());
        // Called directly because no owner clears this model.
        model.onCleared();
        assertTrue(visit.exists());
    }

    @Test
    public void bytesGoToTempFileThatIsDeletedAfterDisplayWhenAsked() throws Exception {
        byte[] pdf = server.data("pdf/visit-summary.pdf");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The returned path is wrapped in a File so it can be read back and deleted.
        File temp = new File(PdfViewModel.byteStreamToTempFile(new ByteArrayInputStream(pdf), dir).getPath());
        assertTrue(temp.getName().startsWith("PDF_"));
        assertArrayEquals(pdf, Files.readAllBytes(temp.toPath()));
        // A directory that doesn't exist gives null instead of throwing.
        assertNull(PdfViewModel.byteStreamToTempFile(new ByteArrayInputStream(pdf), new File(dir, "gone")));
        temp.delete();
        // bytes that can't be written to a temp file leave the fragment nothing to show, but it opens
        ContextWrapper noCache = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getCacheDir() {
                // The same missing directory, so newInstance cannot write the bytes.
                return new File(dir, "gone");
            }
        };
        assertTrue(open(PdfFragment.newInstance(noCache, pdf, "Visit", true)).isResumed());

        // With the last argument true the temp file goes once displayed, so no PDF_ file is left
        // in the cache directory.
        PdfFragment fragment = open(PdfFragment.newInstance(RuntimeEnvironment.getApplication(), pdf, "Visit", true));
        idleUntil(() -> summary(fragment) != null);
        assertTrue(summary(fragment).startsWith("PDF 1.4"));
        assertEquals(0, dir.list((d, name) -> name.startsWith("PDF_")).length);
    }

    /** Open the link in a browser, say no or dismiss: each leaves the activity. */
    @Test
    public void failedDownloadOffersLinkInBrowserAndEveryWayOutFinishes() {
        String link = server.getUrl() + "pdf/missing.pdf";
        // 0 stands for cancelling the dialog instead of pressing a button.
        for (int way : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
            open(PdfFragment.newInstance(Uri.parse(link), "Visit", false));
            // Each round has its own activity; the dialog appears after the download of the
            // missing path fails.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(link));
            if (way == 0) {
                dialog.cancel();
            } else {
                dialog.getButton(way).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only the positive button starts an activity, viewing the link; the other two start
            // nothing.
            assertEquals(way == DialogInterface.BUTTON_POSITIVE ? Uri.parse(link) : null, started == null ? null : started.getData());
            // Without this reset the next round's wait would see this old dialog at once.
            ShadowDialog.reset();
        }
    }

    /** Each answer in an activity of its own: the platform takes one permission request at a time. */
    @Test
    public void refusedVersionOffersSaveToDownloadsAskingForPermission() throws Exception {
        byte[] pdf = server.data("pdf/new-format.pdf");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Denied first, so the Downloads directory is still empty when the granted case checks it.
        answerPermissionRequest(pdf, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.wp_pdf_no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(downloads.exists() && downloads.list().length > 0);

        answerPermissionRequest(pdf, PackageManager.PERMISSION_GRANTED);
        // The saved file must be the only one there, with a .pdf name and the same bytes.
        assertTrue(downloads.listFiles()[0].getName().endsWith(".pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(downloads.listFiles()[0].toPath()));
    }

    /**
     * Opens the bytes in a new activity, accepts the save offer, checks write-storage permission
     * is requested, then hands the answer to the activity as the platform would.
     */
    private void answerPermissionRequest(byte[] pdf, int answer) {
        open(PdfFragment.newInstance(RuntimeEnvironment.getApplication(), pdf, "Visit", false));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the request but never answers it, so the result is delivered with
        // the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PdfFragment open(PdfFragment fragment) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists when open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The viewer's summary, or null while it shows none. */
    private static String summary(PdfFragment fragment) {
        // The viewer container's first child is taken as the rendered view; a missing view, a
        // non-text child or empty text all count as no summary.
        View viewer = fragment.getView() == null ? null : ((android.view.ViewGroup) fragment.getView().findViewById(R.id.wp_pdf_viewer)).getChildAt(0);
        return viewer instanceof TextView && ((TextView) viewer).length() > 0 ? ((TextView) viewer).getText().toString() : null;
    }

    /** Runs posted work while a download runs on AsyncTask's executor, until done holds (at most 5 s). */
    private static void idleUntil(BooleanSupplier done) {
        // 250 rounds of 20 ms bound the wait to about 5 seconds; the final assert fails the test
        // if time runs out.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
