/*
 * Lists the ways to pick a file for upload, each tied to the string resource that labels it in the
 * choice dialog.
 */
package com.brivitra.patientengagement.core.utilities.file;

import com.brivitra.patientengagement.core.R;

/**
 * The ways of picking a file to upload, each with the label that offers it.
 */
public enum FileChooserType {
    ImageTaker(R.string.wp_core_filechooser_imagetaker),
    ImageChooser(R.string.wp_core_filechooser_imagechooser),
    VideoTaker(R.string.wp_core_filechooser_videotaker),
    VideoChooser(R.string.wp_core_filechooser_videochooser),
    FileChooser(R.string.wp_core_filechooser_filechooser);

    private final int _label;

    FileChooserType(int label) {
        _label = label;
    }

    /**
     * Returns the string resource id, not the text; resolve it with getString.
     */
    public int getLabel() {
        return _label;
    }
}
