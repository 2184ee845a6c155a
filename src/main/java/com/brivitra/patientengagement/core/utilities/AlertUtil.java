/*
 * Builds alert dialogs as DialogFragments: a factory stores title, message, theme and
 * cancelability on a new fragment, callers add buttons, and the dialog is assembled when the
 * fragment shows. The theme's tint colour is applied to both buttons once the dialog appears.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Alert dialogs shown as fragments, with buttons in the organization's tint colour.
 */
public class AlertUtil {

    public static AlertDialogFragment makeAlertFragment(Context context, UserContext userContext, String title,
                                                        String message, boolean cancelable) {
        // Falls back to a null theme, and so to the default button colours, when there is no user
        // context or organization.
        IPETheme theme = userContext == null || userContext.getOrganization() == null
                ? null : userContext.getOrganization().getTheme();
        return makeAlertFragment(context, theme, title, message, cancelable);
    }

    public static AlertDialogFragment makeAlertFragment(Context context, IPETheme theme, String title,
                                                        String message, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment._theme = theme;
        fragment._title = title;
        fragment._message = message;
        // Goes on the fragment, which passes it to the dialog it creates.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public static class AlertDialogFragment extends DialogFragment {
        private IPETheme _theme;
        private String _title;
        private String _message;
        private String _positiveText;
        private DialogInterface.OnClickListener _positiveListener;
        private String _negativeText;
        private DialogInterface.OnClickListener _negativeListener;

        /**
         * Buttons must be added before the fragment is shown, as they are read only when the
         * dialog is built; a second call replaces the first.
         */
        public void addPositiveButton(String text, DialogInterface.OnClickListener listener) {
            _positiveText = text;
            _positiveListener = listener;
        }

        public void addNegativeButton(String text, DialogInterface.OnClickListener listener) {
            _negativeText = text;
            _negativeListener = listener;
        }

        /**
         * Uses the platform's localized OK label.
         */
        public void addOKButton(Context context, DialogInterface.OnClickListener listener) {
            addPositiveButton(context.getString(android.R.string.ok), listener);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A blank title becomes null so no empty title shows; a button whose text is null is
            // left out.
            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setTitle(StringUtils.isNullOrWhiteSpace(_title) ? null : _title)
                    .setMessage(_message)
                    .setPositiveButton(_positiveText, _positiveListener)
                    .setNegativeButton(_negativeText, _negativeListener)
                    .create();
            if (_theme != null) {
                // Colours wait for the show event because the dialog's buttons don't exist until
                // then.
                dialog.setOnShowListener(d -> {
                    int tint = _theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(tint);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(tint);
                });
            }
            return dialog;
        }
    }
}
