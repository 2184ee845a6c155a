/*
 * A CardView built in code that holds a horizontal row: an icon beside a vertical stack of a bold
 * title and a description. Content, colours and text size are set afterwards through setContent,
 * setColors and setBannerSize.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * A card with an icon, a title and a description.
 */
public class BannerCardView extends CardView {

    public enum BannerSize {
        Regular,
        Small
    }

    private final ImageView _icon;
    private final TextView _title;
    private final TextView _description;

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp converted to pixels with the screen density, e.g. 36 px at density 3.0.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        _icon = new ImageView(context);
        row.addView(_icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Start padding only, so the texts sit one padding away from the icon on the reading side,
        // in right-to-left layouts as well.
        texts.setPaddingRelative(padding, 0, 0, 0);
        _title = new TextView(context);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(_title);
        _description = new TextView(context);
        texts.addView(_description);
        row.addView(texts);
        addView(row);
        // Starts at the regular size: a 16sp title and a 14sp description.
        setBannerSize(BannerSize.Regular);
    }

    public void setBannerSize(BannerSize size) {
        // Small uses 14 and 12, Regular 16 and 14; the one-argument setTextSize reads the value as
        // sp.
        _title.setTextSize(size == BannerSize.Small ? 14 : 16);
        _description.setTextSize(size == BannerSize.Small ? 12 : 14);
    }

    public void setContent(String title, String description, Drawable icon) {
        _title.setText(title);
        _description.setText(description);
        _icon.setImageDrawable(icon);
    }

    public void setColors(int background, int text) {
        setCardBackgroundColor(background);
        _title.setTextColor(text);
        _description.setTextColor(text);
    }
}
