/*
 * Turns the MIME types a web page accepts into the ways of picking a file, lets the user choose
 * one in a dialog, and builds the intent for the chosen way. Photos are written to a cache file
 * shared through a FileProvider whose authority is the package name plus a fixed suffix. Every
 * MIME list goes through split first, so entries may hold comma-separated types in any case.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Picking files to upload: which ways fit the MIME types a page accepts, the choice between them,
 * and the intents that take or pick the file.
 */
public class FileUtil {

    /** Listed in the manifest's FileProvider, which shares the cache folder "uploads". */
    private static final String FILE_PROVIDER = ".wpfileprovider";

    /**
     * Images can be taken or chosen, and so can videos; other types are chosen as files. No type,
     * or any type, allows every way. Each entry may list several types separated by commas.
     */
    public static Set<FileChooserType> fileChooserTypesForAllowedMIMETypes(String[] mimeTypes) {
        // EnumSet keeps enum order, so the dialog lists the ways in declaration order whatever the
        // input order.
        Set<FileChooserType> types = EnumSet.noneOf(FileChooserType.class);
        // Example: {"image/png, application/pdf"} gives ImageTaker, ImageChooser and FileChooser;
        // an empty array joins to "", which counts as any type and allows all five.
        for (String type : split(mimeTypes)) {
            if (type.startsWith("image/")) {
                types.addAll(EnumSet.of(FileChooserType.ImageTaker, FileChooserType.ImageChooser));
            } else if (type.startsWith("video/")) {
                types.addAll(EnumSet.of(FileChooserType.VideoTaker, FileChooserType.VideoChooser));
            } else if (type.isEmpty() || type.equals("*/*")) {
                types.addAll(EnumSet.allOf(FileChooserType.class));
            } else {
                types.add(FileChooserType.FileChooser);
            }
        }
        return types;
    }

    /**
     * Offers the ways in a dialog and hands the one picked to the fragment, or null when the
     * dialog is cancelled.
     */
    public static void getFileChooserTypeSelectionForFragment(MyChartWebViewFragment fragment, Set<FileChooserType> types) {
        // Labels are built in the same order as choices, so the tapped index maps straight back to
        // its type.
        FileChooserType[] choices = types.toArray(new FileChooserType[0]);
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            labels[i] = fragment.getString(choices[i].getLabel());
        }
        // Cancelling reports null so the fragment learns that no way was picked.
        new AlertDialog.Builder(fragment.requireContext())
                .setItems(labels, (dialog, which) -> fragment.onFileChooserTypeSelected(choices[which]))
                .setOnCancelListener(dialog -> fragment.onFileChooserTypeSelected(null))
                .show();
    }

    /**
     * An empty file in the cache for the camera to write to, as a content URI the camera may
     * write; null when it cannot be made.
     */
    public static Uri makeTempImageFile(Context context) {
        try {
            File folder = new File(context.getCacheDir(), "uploads");
            // Result ignored; if the folder is missing, createTempFile throws and null is
            // returned.
            folder.mkdirs();
            File file = File.createTempFile("photo", ".jpg", folder);
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's shared paths, which is caught along with I/O failures.
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Intent getImageTakerIntent(Context context, Uri output) {
        // EXTRA_OUTPUT tells the camera where to save; the grant flags let it write to and read
        // the content URI.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent getImageChooserIntent(String[] mimeTypes) {
        return getContentIntent("image/", mimeTypes);
    }

    public static Intent getVideoTakerIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static Intent getVideoChooserIntent(String[] mimeTypes) {
        return getContentIntent("video/", mimeTypes);
    }

    public static Intent getFileChooserIntent() {
        // Any openable file, regardless of the page's types.
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
    }

    /** Picks a file of the kind (such as "image/"), limited to the accepted types of that kind. */
    private static Intent getContentIntent(String kind, String[] mimeTypes) {
        List<String> accepted = new ArrayList<>();
        for (String type : split(mimeTypes)) {
            if (type.startsWith(kind)) {
                accepted.add(type);
            }
        }
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(kind + "*")
                .putExtra(Intent.EXTRA_MIME_TYPES, accepted.toArray(new String[0]));
    }

    private static String[] split(String[] mimeTypes) {
        // Joining then splitting flattens entries: {"image/png, image/jpeg", "video/mp4"} becomes
        // three types; each is trimmed and lowercased.
        String[] types = String.join(",", mimeTypes).split(",");
        for (int i = 0; i < types.length; i++) {
            types[i] = types[i].trim().toLowerCase();
        }
        return types;
    }
}
