// Stand-in for the PDF renderer module: checks the file's %PDF- header and version and shows a plain summary (pages are not drawn).
package com.brivitra.patientengagement.pdfviewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener.PdfErrorCode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the PDF file given by its URI and reports onLoaded, or onError, to a parent fragment that
 * implements IOnPdfLoadListener. It reads PDF 1.x and refuses 2.0.
 */
public class PdfViewerFragment extends Fragment {
    private static final String KEY_URI = "uri";
    private static final Pattern HEADER = Pattern.compile("^%PDF-(\\d)\\.(\\d)");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");

    private TextView _summary;

    public static PdfViewerFragment newInstance(Uri uri) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows another file in place of the current one. */
    public void reloadPdfFile(Uri uri) {
        requireArguments().putParcelable(KEY_URI, uri);
        refreshView();
    }

    /** Reads the file again and shows it. */
    public void refreshView() {
        if (_summary == null) {
            return;
        }
        Uri uri = requireArguments().getParcelable(KEY_URI);
        String text;
        try {
            text = new String(Files.readAllBytes(new File(uri.getPath()).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException | RuntimeException e) {
            text = "";
        }
        Matcher header = HEADER.matcher(text);
        if (!header.find()) {
            _summary.setText(null);
            report(PdfErrorCode.DOWNLOAD_FAILED);
        } else if (!header.group(1).equals("1")) {
            _summary.setText(null);
            report(PdfErrorCode.VERSION_NOT_SUPPORTED);
        } else {
            int pages = 0;
            for (Matcher page = PAGE.matcher(text); page.find(); ) {
                pages++;
            }
            _summary.setText("PDF " + header.group(1) + "." + header.group(2) + ", " + pages
                    + (pages == 1 ? " page, " : " pages, ") + text.length() + " bytes\n" + uri.getLastPathSegment());
            report(null);
        }
    }

    private void report(PdfErrorCode error) {
        if (getParentFragment() instanceof IOnPdfLoadListener) {
            IOnPdfLoadListener listener = (IOnPdfLoadListener) getParentFragment();
            if (error == null) {
                listener.onLoaded();
            } else {
                listener.onError(error);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _summary = new TextView(inflater.getContext());
        _summary.setPadding(48, 48, 48, 48);
        return _summary;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _summary = null;
    }
}
