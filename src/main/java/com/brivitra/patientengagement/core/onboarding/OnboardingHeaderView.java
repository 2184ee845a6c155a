/*
 * Builds its row in code: the back button, an empty spacer of weight 1, then the skip button, so
 * skip always sits at the far end. The owner calls setUpContent to route taps to a listener and to
 * apply the theme; before that the buttons have no click listeners. Skip appears only once
 * enableSkipButton gives it text.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Header of the onboarding pages: a back button at the start and a skip button at the end, which
 * stays hidden until enableSkipButton is called. The buttons are borderless, so their text sits on
 * the header's background.
 */
public class OnboardingHeaderView extends LinearLayout {

    private final Button _backButton;
    private final Button _skipButton;

    public OnboardingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing borderlessButtonStyle as the default style attribute gives the borderless look
        // with no style resource.
        _backButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        _backButton.setText(R.string.wp_onboarding_back);
        _skipButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // GONE rather than INVISIBLE, so it takes no room until shown; the spacer absorbs the
        // space.
        _skipButton.setVisibility(GONE);
        addView(_backButton);
        // Zero width with weight 1 fills all free space in the horizontal row, pushing the skip
        // button to the end; in right-to-left layouts the ends swap.
        addView(new View(context), new LayoutParams(0, 0, 1f));
        addView(_skipButton);
    }

    /**
     * Hands the button taps to the listener and colours the buttons' text with the organization's theme.
     */
    public void setUpContent(UserContext userContext, IOnboardingHeaderListener listener) {
        _backButton.setOnClickListener(v -> listener.back());
        _skipButton.setOnClickListener(v -> listener.skipTapped());
        // Without an organization or a theme, the buttons keep their style's text colour.
        if (userContext.getOrganization() != null && userContext.getOrganization().getTheme() != null) {
            int color = userContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            _backButton.setTextColor(color);
            _skipButton.setTextColor(color);
        }
    }

    /**
     * Calling it again just replaces the text.
     */
    public void enableSkipButton(String text) {
        _skipButton.setText(text);
        _skipButton.setVisibility(VISIBLE);
    }

    /**
     * Moves accessibility focus to the skip button (after a page change).
     */
    public void focusSkip() {
        _skipButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    public void setHeaderPadding(int start, int top, int end, int bottom) {
        // Relative padding, so start and end swap sides in right-to-left layouts.
        setPaddingRelative(start, top, end, bottom);
    }
}
