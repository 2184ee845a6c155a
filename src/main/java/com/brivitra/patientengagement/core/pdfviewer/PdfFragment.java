package com.brivitra.patientengagement.core.pdfviewer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * A {@link Fragment} subclass that displays a supplied URI as a PDF file.
 */
public class PdfFragment extends Fragment implements IComponentFragment, IOnPdfLoadListener, Observer<File> {

    private static final String TAG_PDF_VIEWER = "com.brivitra.patientengagement.core.pdf.PdfFragment#TAG_PDF_VIEWER";
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_URI";
    private static final String KEY_DELETE_AFTER_DISPLAY = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_DELETE_AFTER_DISPLAY";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE";
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to this request.
     */
    private static final int REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 100;
    private View _loadingView;
    private String _originalPdfLink;
    private Uri _fileUri;

    /**
     * Creates a PdfFragment for the given URI.
     *
     * @param pdfFile            The URI of the PDF for this Fragment to display.
     * @param title              The title for this Fragment.
     * @param deleteAfterDisplay Whether the PDF file is deleted once it has been displayed.
     * @return A new PdfFragment with the supplied parameter.
     */
    public static PdfFragment newInstance(Uri pdfFile, String title, boolean deleteAfterDisplay) {
        PdfFragment fragment = new PdfFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_URI, pdfFile);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_AFTER_DISPLAY, deleteAfterDisplay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a PdfFragment for the PDF contained in the provided byte array, written to a temp file
     * in the cache directory.
     *
     * @param context      The context that this Fragment was created in.
     * @param byteArray    The byte array data representing the contents of a PDF file.
     * @param title        The title for this Fragment.
     * @param deleteAfterDisplay Whether the temp PDF file is deleted once it has been displayed.
     * @return A new PdfFragment with the supplied parameter.
     */
    public static PdfFragment newInstance(Context context, byte[] byteArray, String title, boolean deleteAfterDisplay) {

        // Create a temp file from the byte array and reuse the newInstance(Uri) functionality
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        // Returns null when the temp file cannot be written, and that null is then passed on as
        // the fragment's URI.
        Uri tempFile = PdfViewModel.byteStreamToTempFile(bis, context.getCacheDir());
        try {
            bis.close();
        } catch (IOException e) {
            //Do Nothing
        }
        return newInstance(tempFile, title, deleteAfterDisplay);
    }

    /**
     * Saves the PDF file to the downloads, asking for the storage permission first if it is not granted.
     */
    private void onDownloadConfirmed(DialogInterface dialog, int id) {
        // When the permission is missing the save waits for onRequestPermissionsResult; otherwise
        // it happens at once.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSIONS_CODE_WRITE_STORAGE);
        } else {
            DeviceUtil.savePdfToDownloads(getContext(), _fileUri);
        }
    }

    private IComponentHost getComponentHost() {
        // A parent fragment host takes precedence over the activity. Returns null when neither
        // implements IComponentHost.
        if (getParentFragment() instanceof  IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost)getActivity();
        } else {
            return null;
        }
    }

    private PdfViewModel getViewModel() {
        // Scoped to this fragment, so the same PdfViewModel, its file and any running download
        // survive configuration changes.
        ViewModelProvider viewModelProvider = ViewModelProviders.of(this);
        return viewModelProvider.get(PdfViewModel.class);
    }

    private PdfViewerFragment getViewerFragment() {
        return (PdfViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
    }

    /**
     * Callback for when the URI of the received file is ready.
     *
     * @param uri The URI that points to it.
     */
    private void onFileReady(@Nullable Uri uri) {
        // The observer is tied to the fragment lifecycle, not the view's, so a posted file can
        // arrive when no view exists.
        if (getView() == null) {
            // If this callback starts after the fragment is already destroyed, return. No
            // visual updates should occur.
            return;
        }
        _fileUri = uri;
        // After recreation the child viewer may already be present under TAG_PDF_VIEWER. Reloading
        // it avoids adding a second one.
        PdfViewerFragment frag = getViewerFragment();
        if (frag == null) {
            addViewerFragment(uri);
        } else {
            frag.reloadPdfFile(uri);
        }
    }

    /**
     * Creates a new PdfViewerFragment with the supplied file as a parameter.
     *
     * @param file The URI of the PDF file to display.
     */
    private void addViewerFragment(Uri file) {
        PdfViewerFragment pdfViewerFragment = PdfViewerFragment.newInstance(file);
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.wp_pdf_viewer, pdfViewerFragment, TAG_PDF_VIEWER);
        transaction.commit();
    }

    ///// Lifecycle methods \\\\\

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observed before setUri so the file it posts is delivered here. Posting is asynchronous,
        // so the callback comes later.
        getViewModel().getPdfFileHolder().observe(this, this);

        //Pull out the PDF Uri from the bundle passed in.
        Bundle args = getArguments();
        if (args != null) {
            Uri pdfUri = args.getParcelable(KEY_PDF_URI);
            // setUri ignores a URI it already holds, so a recreated fragment sharing the ViewModel
            // does not start another download.
            getViewModel().setUri(pdfUri, getContext());
            // A byte array that could not be written to a temp file leaves no URI and no link.
            _originalPdfLink = pdfUri == null ? null : pdfUri.toString();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _loadingView = view.findViewById(R.id.wp_pdf_display_loading);
        // Set the title string.
        if (getArguments() != null && getComponentHost() != null) {
            String title = getArguments().getString(KEY_TITLE);
            if (!StringUtils.isNullOrWhiteSpace(title)) {
                getComponentHost().setComponentTitle(title);
            }
        }
        // A file already held by the ViewModel, e.g. after recreation, is shown at once; otherwise
        // the loading view stays until onChanged delivers it. The exists check skips a file
        // already deleted after display.
        File file = getViewModel().getPdfFileHolder().getValue();
        if (file != null && file.exists()) {
            onFileReady(Uri.fromFile(file));
        } else {
            if (_loadingView != null)
                _loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and result are inspected, and any other request code is
        // ignored.
        if (requestCode == REQUEST_PERMISSIONS_CODE_WRITE_STORAGE && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DeviceUtil.savePdfToDownloads(getContext(), _fileUri);
            } else {
                ToastUtil.makeErrorText(getContext(), R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // region Callbacks for the PDF file holder and the PDF loader
    @Override
    public void onChanged(@Nullable File file) {
        // A null file means the download failed or the URI scheme was not file, http or https.
        if (file == null) {
            onError(PdfErrorCode.DOWNLOAD_FAILED);
        } else {
            Uri uri = Uri.fromFile(file);
            if (uri != null) {
                onFileReady(uri);
            }
        }
    }

    /**
     * Called when there is an error loading a PDF file, if that error is an unsupported version then we need to ask the user,
     * otherwise we should launch the PDF from an external source.
     * @param errorCode Error object with either DOWNLOAD_FAILED or VERSION_NOT_SUPPORTED
     */
    @Override
    public void onError(PdfErrorCode errorCode) {
        if (isAdded()) {
            if (_loadingView != null)
                _loadingView.setVisibility(View.GONE);
        }
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
            // _fileUri is set only in onFileReady, so the download offer needs a file that reached
            // the viewer.
            if (_fileUri != null) {
                final AlertUtil.AlertDialogFragment dlg = AlertUtil.makeAlertFragment(
                        getContext(),
                        ContextProvider.get().getContext(),
                        getString(R.string.wp_pdf_download_title),
                        getString(R.string.wp_pdf_download_message, ContextProvider.get().getContext().getOrganization().getMyChartBrandName()),
                        true);
                // The save runs only after the user confirms.
                dlg.addPositiveButton(getString(R.string.wp_pdf_yes_download), (dialog, id) -> {
                    onDownloadConfirmed(dialog, id);
                });
                dlg.addNegativeButton(getString(R.string.wp_generic_cancel), (dialog, id) -> {/*do nothing.*/});
                dlg.show(getFragmentManager(), null);
            }
        } else if (errorCode == PdfErrorCode.DOWNLOAD_FAILED) {
            // Offers to open the original link outside the app.
            if (_originalPdfLink != null) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // Every way out of this dialog, including dismissing it without choosing, finishes
                // the host activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.wp_pdf_download_error))
                        .setMessage(context.getString(R.string.wp_core_mychartweb_opennewapp, _originalPdfLink))
                        .setPositiveButton(context.getString(R.string.wp_core_mychartweb_opennewapp_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebUtil.launchBrowser(getActivity(), _originalPdfLink);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setNegativeButton(context.getString(R.string.wp_core_mychartweb_opennewapp_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
    // endregion

    @Override
    public void onRetainedConfigurationChange() {
        PdfViewerFragment fragment = getViewerFragment();
        if (fragment != null) {
            fragment.refreshView();
        }
    }

    @Override
    public boolean handleBackNavigation() {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public void onLoaded() {
        // Load callbacks that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            if (_loadingView != null)
                _loadingView.setVisibility(View.GONE);
            // If this pdf is supposed to be deleted after load (such as when we get a byte array), run the delete code here.
            if (getArguments() != null && getArguments().getBoolean(KEY_DELETE_AFTER_DISPLAY)) {
                // After this, onViewCreated finds no existing file. The ViewModel also deletes the
                // file in onCleared regardless of this flag.
                getViewModel().deleteFile();
            }
        }
    }
}
