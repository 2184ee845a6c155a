/*
 * Shows a yes/no alert that quotes the address. The action, URI and download arguments are kept in
 * the fragment arguments, so a recreated dialog still shows them. The listener is set by the
 * creator after newInstance. Each button hands the stored values back to the listener and does
 * nothing when there is none.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * Asks the user before a link is opened outside the app, and tells the listener the answer.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    private static final String KEY_ACTION = "ExternalJumpDialogFragment$Action";
    private static final String KEY_URI = "ExternalJumpDialogFragment$Uri";
    private static final String KEY_FILE_DOWNLOAD_ARGS = "ExternalJumpDialogFragment$FileDownloadArgs";

    /**
     * Held only in memory; setListener is the sole way to set it.
     */
    private Listener _listener;

    public enum Action {
        LAUNCH_APP
    }

    public interface Listener {
        void onYesClicked(Action action, Uri uri, FileDownloadArgs arguments);

        void onNoClicked(Uri uri);
    }

    public static ExternalJumpDialogFragment newInstance(Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ACTION, action);
        args.putParcelable(KEY_URI, uri);
        // May be null, as for a plain link; onCreateDialog's cast of a null read then gives null
        // too.
        args.putSerializable(KEY_FILE_DOWNLOAD_ARGS, fileDownloadArgs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is not kept in the arguments, so a recreated dialog has none.
     */
    public void setListener(Listener listener) {
        _listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read again on every build, so the dialog rebuilt after a configuration change keeps its
        // action and address.
        Action action = (Action) requireArguments().getSerializable(KEY_ACTION);
        Uri uri = requireArguments().getParcelable(KEY_URI);
        FileDownloadArgs fileDownloadArgs = (FileDownloadArgs) requireArguments().getSerializable(KEY_FILE_DOWNLOAD_ARGS);
        // The message gets the URI as its format argument, so the user sees the exact address to
        // be opened.
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.wp_core_mychartweb_opennewapp, uri))
                .setPositiveButton(R.string.wp_core_mychartweb_opennewapp_yes, (dialog, which) -> {
                    if (_listener != null) {
                        _listener.onYesClicked(action, uri, fileDownloadArgs);
                    }
                })
                .setNegativeButton(R.string.wp_core_mychartweb_opennewapp_no, (dialog, which) -> {
                    if (_listener != null) {
                        _listener.onNoClicked(uri);
                    }
                })
                .create();
    }
}
