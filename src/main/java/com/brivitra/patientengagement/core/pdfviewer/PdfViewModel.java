package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps the PDF file across configuration changes. Observers read it through getPdfFileHolder, and
 * null means no usable file.
 */
public class PdfViewModel extends ViewModel {
    private MutableLiveData<File> _pdfFile = new MutableLiveData<>();
    private PdfDownload _activeDownload;
    private Uri _fileUri;

    /**
     * get a file backed by the supplied input stream, if a file cannot be made, returns null
     * @param stream - the stream delivered from the network call
     * @param tempFileDirectory - a file pointing to the temp directory where this file should be stored
     * @return - a uri backed by a temp file in the temp directory specified, or null upon error
     */
    static Uri byteStreamToTempFile(InputStream stream, File tempFileDirectory) {
        BufferedOutputStream bos = null;
        Uri tempUri = null;
        File tempFile = null;
        try {
            // Copies in 16 KB chunks.
            byte[] buffer = new byte[16 * 1024];
            int read;
            // A null suffix makes createTempFile use ".tmp", giving names like PDF_<random>.tmp.
            tempFile = File.createTempFile("PDF_", null, tempFileDirectory);
            bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            // The input stream is not closed here; the caller owns it.
            while ((read = stream.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            bos.flush();
            tempUri = Uri.fromFile(tempFile);
        } catch (Exception e) {
            // Any exception, not only IOException, yields null, and a partly written file is removed.
            if (tempFile != null) {
                tempFile.delete();
            }
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    //Do nothing
                }
            }
        }
        return tempUri;
    }

    /**
     * Downloads the PDF at the given URL into a temp file in the cache directory
     */
    private static class PdfDownload extends AsyncTask<URL, Void, File> {
        private File _cacheDirectory;
        private PdfViewModel _viewModel;

        PdfDownload(PdfViewModel viewmodel, File directory) {
            _viewModel = viewmodel;
            _cacheDirectory = directory;
        }

        @Override
        protected File doInBackground(URL... args) {
            if (args.length == 0) {
                return null;
            } else {
                URL url = args[0];
                Uri tempUri = null;
                HttpURLConnection connection = null;
                try {
                    // Wrapped so Firebase Performance Monitoring records the request. The cast
                    // relies on setUri passing only http and https URLs.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // getInputStream throws for HTTP error statuses such as 404, which leaves
                    // tempUri null and results in a null file.
                    tempUri = byteStreamToTempFile(connection.getInputStream(), _cacheDirectory);
                } catch (IOException e) {
                    //Do nothing
                } finally {
                    if (connection != null) {
                        try {
                            // Calling getInputStream again can throw after a failed request, so
                            // that is swallowed.
                            connection.getInputStream().close();
                        } catch (IOException e) {
                            //Do nothing
                        }
                        connection.disconnect();
                    }
                }
                if (tempUri == null) {
                    return null;
                }
                if (tempUri.getPath() != null) {
                    return new File(tempUri.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // Runs on the main thread. Clearing _activeDownload lets setUri's stale-file check
            // apply again.
            if (_viewModel != null) {
                _viewModel._activeDownload = null;
                _viewModel.getPdfFileHolder().postValue(result);
            }
        }

        @Override
        protected void onCancelled(File result) {
            // A download that was replaced or cleared before it finished leaves no file behind.
            if (result != null) {
                result.delete();
            }
        }
    }

    MutableLiveData<File> getPdfFileHolder() {
        return _pdfFile;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // A running download is stopped and a downloaded file deleted. A file supplied as a file:
        // URI is the caller's and stays.
        cancelDownload();
        deleteDownloadedFile();
    }

    private void cancelDownload() {
        if (_activeDownload != null) {
            _activeDownload.cancel(true);
            _activeDownload = null;
        }
    }

    private void deleteDownloadedFile() {
        if (_fileUri != null && !"file".equals(_fileUri.getScheme())) {
            deleteFile();
        }
    }

    /**
     * deletes the current living file, if there is one
     */
    void deleteFile() {
        File currentFile = _pdfFile.getValue();
        if (currentFile != null && currentFile.exists()) {
            currentFile.delete();
        }
    }

    /**
     * sets the uri this pdf is pointing at, explode if context is null
     */
    void setUri(Uri pdfUri, Context context) {
        // A held file that no longer exists, with no download running, is cleared. Resetting
        // _fileUri makes the same URI be processed again below instead of being skipped.
        if (_pdfFile.getValue() != null && !_pdfFile.getValue().exists() && _activeDownload == null){//File has been deleted, protect from null pointer
           _pdfFile.postValue(null);
           _fileUri = null;
        }
        // If we're being asked to put a null uri in, put that puppy in there and bail
        if (pdfUri == null) {
            cancelDownload();
            deleteDownloadedFile();
            _fileUri = null;
            // Only posted when a file is held, because observers report a null value as a failed
            // download.
            if (_pdfFile.getValue() != null) _pdfFile.postValue(null);
            return;
        }
        // If this is already set, bail, no use redoing things.
        if (pdfUri.equals(_fileUri)) {
            return;
        }

        // A download still running for the previous URI, or the file it gave, is not kept.
        cancelDownload();
        deleteDownloadedFile();
        _fileUri = pdfUri;
        // No existence check here; onViewCreated checks exists before showing.
        if ("file".equals(pdfUri.getScheme()) && pdfUri.getPath() != null) {
            File file = new File(pdfUri.getPath());
            _pdfFile.postValue(file);
        } else if ("http".equals(pdfUri.getScheme()) || "https".equals(pdfUri.getScheme())) {
            this.doAsyncDownload(pdfUri, context);
        } else {
            // Other schemes such as content: produce null, which the fragment treats as a failed
            // download.
            _pdfFile.postValue(null);
        }
    }

    private void doAsyncDownload(Uri uri, Context context) {
        // Set before execute so setUri sees a download in flight.
        _activeDownload = new PdfDownload(this, context.getCacheDir());
        try {
            URL pdfFileURL = new URL(uri.toString());
            _activeDownload.execute(pdfFileURL);
        } catch (MalformedURLException e) {
            _activeDownload = null;
            _pdfFile.postValue(null);
        }
    }
}
