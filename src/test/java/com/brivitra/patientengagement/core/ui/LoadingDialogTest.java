/*
 * Drives LoadingDialog's static helpers through the support FragmentManager of a Robolectric
 * activity, checking both the spinner form and the message form with buttons. A dialog appears
 * only after its fragment transaction runs on the main looper, so every check first drains the
 * looper through latest() or idle(). Every callback of the listener appends one word to the calls
 * list. A single ordered assertion then checks which callbacks fired across all three dialogs, and
 * in what order.
 */
package com.brivitra.patientengagement.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    /**
     * Collects callbacks in firing order across every dialog in the test, so one list comparison
     * covers them all.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void showsSpinnerOrMessageWithButtonsAndReportsToListener() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit dialog fragments.
        FragmentManager fm = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        LoadingDialog.LoadingDialogListener listener = new LoadingDialog.LoadingDialogListener() {
            public void onDialogCanceled() { calls.add("canceled"); }
            public void onDialogDismiss() { calls.add("dismiss"); }
            public void onPositiveDialogClicked() { calls.add("positive"); }
            public void onNegativeDialogClicked() { calls.add("negative"); }
        };

        LoadingDialog.showLoadingIndicator(fm, listener);
        AlertDialog spinner = latest();
        assertTrue(LoadingDialog.isShowing(fm));
        assertEquals(View.GONE, spinner.findViewById(R.id.wp_loading_message).getVisibility());
        assertTrue(((ProgressBar) spinner.findViewById(R.id.Loading_Progress)).isIndeterminate());
        assertEquals(View.GONE, spinner.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // The spinner ignores the back key. Neither this press nor its later replacement adds
        // anything to calls, since the expected list starts with "positive".
        spinner.onBackPressed();
        assertTrue(spinner.isShowing());

        // A second show replaces the first dialog: once the looper drains, the spinner is no
        // longer showing.
        LoadingDialog.showLoadingDialog(true, "Saving your form", "Retry", "Stop", fm, listener);
        AlertDialog dialog = latest();
        assertFalse(spinner.isShowing());
        assertEquals("Saving your form", ((TextView) dialog.findViewById(R.id.wp_loading_message)).getText().toString());
        assertEquals("Stop", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive click adds "positive" and then "dismiss", the first two entries of the
        // expected list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        LoadingDialog.showLoadingDialog(true, "Saving your form", null, null, fm, listener);
        // With null button texts the back key cancels this dialog, adding "canceled" and then
        // "dismiss".
        latest().onBackPressed();
        idle();
        assertEquals(Arrays.asList("positive", "dismiss", "canceled", "dismiss"), calls);
        // closed by the back key, its fragment goes too
        assertFalse(LoadingDialog.isShowing(fm));

        // shown twice before either transaction ran: one dismiss closes what shows
        LoadingDialog.showLoadingIndicator(fm, null);
        // Both shows are queued before the looper runs, so the dismiss must reach a fragment that
        // is still pending. The loop afterwards checks every dialog ever recorded.
        LoadingDialog.showLoadingIndicator(fm, null);
        LoadingDialog.dismissLoadingDialog(fm);
        idle();
        assertFalse(LoadingDialog.isShowing(fm));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /**
     * Drains the looper first so that a just-committed fragment has built its dialog. The cast
     * assumes that the newest dialog is the androidx AlertDialog.
     */
    private static AlertDialog latest() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs every task now due on the main looper. Fragment transactions and click handlers posted
     * there take effect only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
