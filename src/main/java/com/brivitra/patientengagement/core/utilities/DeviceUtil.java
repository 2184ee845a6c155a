/*
 * Copies a file: URI's file into the public Downloads folder, replacing any file of the same name.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Device storage helpers.
 */
public class DeviceUtil {

    /**
     * Copies the PDF file at the given file: URI into the public Downloads folder, named after the
     * file with a .pdf extension. Needs the storage permission; a failed copy leaves no file.
     */
    public static void savePdfToDownloads(Context context, Uri fileUri) {
        File source = new File(fileUri.getPath());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Swaps the last extension for .pdf or appends it: "report.tmp" becomes "report.pdf",
        // "a.b.c" becomes "a.b.pdf", "report" becomes "report.pdf".
        File target = new File(downloads, source.getName().replaceFirst("(\\.[^.]*)?$", ".pdf"));
        try {
            // Creates Downloads if absent; the result is ignored, as a missing folder makes the
            // copy fail.
            downloads.mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            target.delete();
        }
    }
}
