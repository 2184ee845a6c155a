/*
 * Draws a person as a centred initial in a square text view sized from density-independent pixels.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A person's picture: a badge with the first letter of the person's name.
 */
public class PersonImageView extends AppCompatTextView {

    public PersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the person in a square of sizeDp density-independent pixels.
     */
    public void setPerson(IPEPerson person, int sizeDp) {
        String name = person.getNickname();
        // Trims first so leading spaces don't give a blank initial; a null or blank name leaves
        // the badge empty.
        setText(StringUtils.isNullOrWhiteSpace(name) ? "" : name.trim().substring(0, 1).toUpperCase());
        setContentDescription(name);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Needs layout params already set by a parent; 40 dp at density 3.0 becomes 120 px for
        // both sides.
        params.width = params.height = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setLayoutParams(params);
    }
}
