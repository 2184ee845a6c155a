/*
 * Raises the button with a shadow while its scroll view can still scroll down, and lays it flat at
 * the end; every scroll re-checks.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button pinned below scrolling content. It is raised, casting a shadow, while more of the
 * content lies under it.
 */
public class BottomButton extends AppCompatButton {

    private ScrollView _scrollView;
    /**
     * Kept in a field so the same listener instance can be removed when another scroll view is
     * set.
     */
    private final ViewTreeObserver.OnScrollChangedListener _scrollListener = this::updateElevation;

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the given scroll view instead of the one set before.
     */
    public void setScrollView(ScrollView scrollView) {
        if (_scrollView != null) {
            _scrollView.getViewTreeObserver().removeOnScrollChangedListener(_scrollListener);
        }
        _scrollView = scrollView;
        scrollView.getViewTreeObserver().addOnScrollChangedListener(_scrollListener);
        updateElevation();
    }

    private void updateElevation() {
        // Eight dp converted to pixels, so 16 px at density 2.0; canScrollVertically(1) is true
        // while content remains below.
        setElevation(_scrollView.canScrollVertically(1) ? 8 * getResources().getDisplayMetrics().density : 0);
    }
}
