// Stand-in for the PDF renderer module's load listener, which the viewer's parent implements.
package com.brivitra.patientengagement.pdfviewer.pdf;

public interface IOnPdfLoadListener {

    enum PdfErrorCode {
        /** The file could not be read, or is not a PDF. */
        DOWNLOAD_FAILED,
        /** A PDF of a version the viewer does not read. */
        VERSION_NOT_SUPPORTED
    }

    void onLoaded();

    void onError(PdfErrorCode errorCode);
}
