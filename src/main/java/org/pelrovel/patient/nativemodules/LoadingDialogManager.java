/*
 * Shows and hides a single non-cancelable loading dialog from any thread by posting the work to
 * the activity's UI thread. showDialog records its activity in a weak reference, so dismissDialog
 * can be called with null and still find a thread to run on. The static field keeps the dialog
 * between the two calls. A close is skipped when the activity is finishing or destroyed, but the
 * field is cleared either way, so the next show builds a fresh dialog.
 */
package org.pelrovel.patient.nativemodules;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * One static dialog is shared across the app. Calling show while it is showing keeps that dialog,
 * so the next dismiss closes it.
 */
public class LoadingDialogManager {
    private static Dialog loadingDialog;
    /**
     * Weak, so that remembering the last shown activity does not keep it in memory once it is
     * gone; get() may then return null.
     */
    private static WeakReference<Activity> activityRef;

    public static void dismissDialog(final Activity activity) {
        Activity currentActivity = activity;
        // A null argument falls back to the activity remembered by the last showDialog; with none
        // remembered there is no UI thread to post to.
        if (currentActivity == null) {
            if (activityRef != null) {
                currentActivity = activityRef.get();
            } else {
                return;
            }
        }

        // The weak reference may already have been cleared.
        if (currentActivity == null) {
            return;
        }

        final Activity finalCurrentActivity = currentActivity;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    boolean destroyed = false;

                    // isDestroyed exists only from API 17, so on older devices the activity counts
                    // as not destroyed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        destroyed = finalCurrentActivity.isDestroyed();
                    }

                    // Dismissing a dialog whose window belongs to a finishing or destroyed
                    // activity is skipped, yet the reference is still dropped below.
                    if (!finalCurrentActivity.isFinishing() && !destroyed) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }
            }
        });
    }

    public static void showDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host a new dialog window, so the request is ignored.
                if (!activity.isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return;
                    }
                    // Dialog theme and content layout resources
                    loadingDialog = new Dialog(activity, 2131886413);
                    loadingDialog.setContentView(2131493006);
                    loadingDialog.setCancelable(false);

                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        });
    }
}
