/*
 * Shows a modal dialog with an indeterminate spinner, an optional message and optional positive
 * and negative buttons, and reports button clicks, cancel and dismiss to a listener. The static
 * show methods first dismiss any dialog under the shared tag, then build a new instance whose
 * options travel in its argument bundle, attach the listener and show it synchronously. The
 * matching dismiss methods find the dialog by the same tag. onCreateDialog reads the bundle to
 * build the dialog, onAttach may swap in the host activity as listener, and onActivityCreated
 * wires cancel and dismiss forwarding and applies the cancelable flag.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A simple loading message dialog box.
 */
public class LoadingDialog extends DialogFragment
{
    /**
     * Keys of the argument bundle; the dialog's options live there rather than in fields, so they
     * survive the fragment being recreated.
     */
    private static String KEY_CANCEL = "LoadingDialog$Cancel";
    private static String KEY_MESSAGE = "LoadingDialog$Message";
    private static String KEY_POSITIVE = "LoadingDialog$Positive";
    private static String KEY_NEGATIVE = "LoadingDialog$Negative";
    /**
     * Every dialog of this class uses this one tag, so a fragment manager holds at most one that
     * can be found. Each show method dismisses the existing one first, and adds the new one at once
     * so that the next find sees it.
     */
    private static String LOADING_TAG = "LoadingDialog$Tag";
    /**
     * Receives clicks, cancel and dismiss; it is set by setListener before showing or by onAttach,
     * and it may stay null, which every use checks.
     */
    private LoadingDialogListener _listener;

    /**
     * True whenever the manager holds any fragment under the tag, whichever show method added it.
     */
    public static boolean isShowing(FragmentManager fragmentManager){
        LoadingDialog loadingDialog = (LoadingDialog) fragmentManager.findFragmentByTag(LOADING_TAG);
        return loadingDialog != null;
    }

    /**
     * Looks the dialog up through the fragment's own manager and does nothing when none is
     * present.
     */
    public static void dismissLoadingIndicator(Fragment parentFragment){
        LoadingDialog loadingDialog = (LoadingDialog) parentFragment.getFragmentManager().findFragmentByTag(LOADING_TAG);
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    public static void dismissLoadingIndicator(FragmentManager fragmentManager) {
        LoadingDialog loadingDialog = (LoadingDialog) fragmentManager.findFragmentByTag(LOADING_TAG);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * setListenerMethods captures this value once, so a later change reaches the button clicks but
     * not cancel or dismiss.
     */
    private void setListener(LoadingDialogListener listener) { _listener = listener;}
    public interface LoadingDialogListener
    {
        void onDialogCanceled();
        void onDialogDismiss();
        void onPositiveDialogClicked();
        void onNegativeDialogClicked();
    }

    /**
     * This call passes no listener, though onAttach may still supply one from the activity.
     */
    public static void showLoadingIndicator(Fragment parentFragment){
        dismissLoadingIndicator(parentFragment);
        LoadingDialog loadingDialog = getDefaultLoadingInstance();
        loadingDialog.showNow(parentFragment.getFragmentManager(), LOADING_TAG);
    }

    /**
     * Example: called twice in a row, the second call dismisses the first dialog and leaves only
     * the second, with its own listener.
     */
    public static void showLoadingIndicator(FragmentManager fragmentManager, LoadingDialogListener listener) {
        dismissLoadingIndicator(fragmentManager);
        LoadingDialog loadingDialog = getDefaultLoadingInstance();
        loadingDialog.setListener(listener);
        loadingDialog.showNow(fragmentManager, LOADING_TAG);
    }

    /**
     * Same lookup and dismiss as dismissLoadingIndicator(FragmentManager); either one closes a
     * dialog shown by any show method, since all of them share the tag.
     */
    public static void dismissLoadingDialog(FragmentManager fragmentManager)
    {
        LoadingDialog loadingDialog = (LoadingDialog) fragmentManager.findFragmentByTag(LOADING_TAG);
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Unlike the indicator methods, this lets the caller set cancelable, a message and button
     * labels; a blank string leaves the matching part out.
     */
    public static void showLoadingDialog(boolean cancelable, String message, String positiveButton, String negativeButton, FragmentManager fragmentManager, LoadingDialogListener listener)
    {
        dismissLoadingDialog(fragmentManager);
        LoadingDialog loadingDialog = getInstance(cancelable, message, positiveButton, negativeButton);
        loadingDialog.setListener(listener);
        loadingDialog.showNow(fragmentManager, LOADING_TAG);
    }

    /**
     * Not cancelable, with no message and no buttons, so it shows a spinner only.
     */
    public static LoadingDialog getDefaultLoadingInstance(){
        return getInstance(false, null, null, null);
    }

    public static LoadingDialog getInstance(boolean cancelable, String message, String positiveButton, String negativeButton)
    {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putBoolean(LoadingDialog.KEY_CANCEL, cancelable);
        // Blank values are kept out of the bundle, so a whitespace message such as "  " is treated
        // like an absent one and hides the text view.
        if (!StringUtils.isNullOrWhiteSpace(message))
        {
            args.putString(LoadingDialog.KEY_MESSAGE, message);
        }
        if (!StringUtils.isNullOrWhiteSpace(positiveButton))
        {
            args.putString(LoadingDialog.KEY_POSITIVE, positiveButton);
        }
        if (!StringUtils.isNullOrWhiteSpace(negativeButton))
        {
            args.putString(LoadingDialog.KEY_NEGATIVE, negativeButton);
        }
        loadingDialog.setArguments(args);
        return loadingDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.wp_loading_dialog,null);

        TextView dialogMessage = view.findViewById(R.id.wp_loading_message);
        // With no message, the text view is removed from the layout so that only the spinner
        // shows.
        if (!getArguments().containsKey(KEY_MESSAGE) || StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_MESSAGE)))
        {
            dialogMessage.setVisibility(View.GONE);
        }
        else
        {
            dialogMessage.setText(getArguments().getString(KEY_MESSAGE));
        }

        ProgressBar loader = view.findViewById(R.id.Loading_Progress);
        loader.setIndeterminate(true);
        builder.setView(view);

        // A button is added only for a non-blank label. The click reads _listener when it happens,
        // so a listener set after creation is still reached.
        if(getArguments().containsKey(KEY_POSITIVE) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_POSITIVE)))
        {
            builder.setPositiveButton(getArguments().getString(KEY_POSITIVE), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(_listener != null)
                    {
                        _listener.onPositiveDialogClicked();
                    }
                }
            });
        }

        if(getArguments().containsKey(KEY_NEGATIVE) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_NEGATIVE)))
        {
            builder.setNegativeButton(getArguments().getString(KEY_NEGATIVE), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(_listener != null)
                    {
                        _listener.onNegativeDialogClicked();
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // setListener runs before showNow and attach happens during it, so an activity that
        // implements the interface replaces the listener passed to a show method.
        if (context instanceof LoadingDialogListener)
        {
            _listener = (LoadingDialogListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // onCreateDialog has already run at this point, so the dialog exists for the listeners to
        // be set on.
        Dialog loadingDialog = this.getDialog();

        setListenerMethods(loadingDialog, _listener);

        // A missing bundle or a missing key counts as not cancelable.
        if(getArguments() != null && getArguments().containsKey(KEY_CANCEL) && getArguments().getBoolean(KEY_CANCEL))
        {
            setCancelable(true);
        }
        else
        {
            setCancelable(false);
        }

        // Even a cancelable dialog is not closed by a touch outside it; cancel can then only come
        // from the back key.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Forwards the cancel and dismiss events of the dialog to the listener
     */
    private void setListenerMethods(Dialog dialog, final LoadingDialogListener listener)
    {
        // Cancel is followed by dismiss, so a listener may receive both calls for one close. These
        // replace DialogFragment's own listeners, so each passes the event on to it as well, and
        // the fragment is removed when its dialog closes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                LoadingDialog.this.onCancel(dialogInterface);
                if(listener != null)
                {
                    listener.onDialogCanceled();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                LoadingDialog.this.onDismiss(dialogInterface);
                if(listener != null)
                {
                    listener.onDialogDismiss();
                }
            }
        });
    }
}
