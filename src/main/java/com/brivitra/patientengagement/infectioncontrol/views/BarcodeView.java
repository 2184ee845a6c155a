/*
 * A vertical, horizontally centred view that shows an optional label above a barcode image;
 * setBarcode, applyTheme and setAccessibilityLabel fill it after construction.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * One barcode image, with a label above it when there is one.
 */
public class BarcodeView extends LinearLayout {

    private final TextView _label;
    private final ImageView _image;

    public BarcodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 8dp of padding on every side, converted to pixels by the screen density.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        _label = new TextView(context);
        addView(_label);
        _image = new ImageView(context);
        _image.setAdjustViewBounds(true);
        // The image is fixed at 240dp square, e.g. 720 px at density 3.0, whatever the size of the
        // bitmap.
        int size = Math.round(240 * getResources().getDisplayMetrics().density);
        addView(_image, new LayoutParams(size, size));
    }

    /**
     * Shows the barcode with sharp edges at any size; a null label hides the label.
     */
    public void setBarcode(Bitmap barcode, String label) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), barcode);
        // With filtering off, each barcode module stays a hard-edged block when the small bitmap
        // is scaled up to the fixed image size, so scanners can still read it.
        drawable.setFilterBitmap(false);
        _image.setImageDrawable(drawable);
        _label.setText(label);
        // GONE rather than INVISIBLE, so a missing label takes up no space above the image.
        _label.setVisibility(label == null ? GONE : VISIBLE);
    }

    public void applyTheme(IPETheme theme) {
        // Without a theme the label keeps the layout's colour.
        if (theme == null) {
            return;
        }
        _label.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Sets the image's content description, which screen readers announce in place of the barcode.
     */
    public void setAccessibilityLabel(String label) {
        _image.setContentDescription(label);
    }
}
