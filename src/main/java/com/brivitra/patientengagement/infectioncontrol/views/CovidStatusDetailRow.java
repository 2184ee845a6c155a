/*
 * Builds one expandable row of a status list: a primary line, an optional secondary line, an icon,
 * an optional info banner, an external-data icon and a hidden subtext area that opens and closes
 * on tap. The constructor inflates the layout named by getLayoutId and caches the child views.
 * Callers then fill the row through bindRow or its setSummary wrappers, and may also call
 * setTheme, setInfoBanner, setOrg and setCustomSubtext. Click handling is attached only once
 * subtext content exists, so the expand arrow stays hidden on rows with nothing to reveal.
 * setTheme must come before setInfoBanner, because the banner is colored only when a theme is
 * already stored.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions;

/**
 * A view that displays an item in the list detailing the user's covid status.
 */
public class CovidStatusDetailRow extends LinearLayout {

    static final int SUCCESS_COLOR = Color.parseColor("#0F784A");
    static final int ALERT_COLOR = Color.parseColor("#D80000");
    /**
     * Stays null until setTheme runs, and setInfoBanner skips coloring while it is null.
     */
    private IPETheme ipeTheme;

    private LinearLayout rootRow;
    public TextView primaryText;
    private TextView secondaryText;
    private TextView subtext;
    private LinearLayout subtextHolder;
    public ImageView icon;
    private View textBottomDivider;
    private ImageView toggle;
    private ImageView externalDataIcon;
    private CardView infoBanner;
    private ImageView infoBannerIcon;
    private TextView infoBannerText;

    public CovidStatusDetailRow(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Shows the expand arrow and lets a tap on the row or on the opened subtext toggle it. A tap
     * on the subtext first sends a focus event from the row root, so accessibility focus returns
     * to the row.
     */
    private void bindClickListeners() {
        toggle.setVisibility(VISIBLE);
        rootRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubtext();
            }
        });
        subtextHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootRow.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                toggleSubtext();
            }
        });
    }

    /**
     * getLayoutId is package-private, so a subclass in this package can override it to inflate
     * another layout with the same ids.
     */
    private void initViews(Context context) {
        View v = inflate(context, getLayoutId(), this);
        rootRow = v.findViewById(R.id.wp_covid_status_detail_row_root);
        primaryText = v.findViewById(R.id.wp_covid_status_detail_row_primary_text);
        secondaryText = v.findViewById(R.id.wp_covid_status_detail_row_secondary_text);
        subtext = v.findViewById(R.id.wp_covid_status_detail_row_subtext);
        subtextHolder = v.findViewById(R.id.wp_covid_status_detail_row_subtext_holder);
        icon = v.findViewById(R.id.wp_covid_status_detail_row_icon);
        textBottomDivider = v.findViewById(R.id.wp_covid_status_detail_row_text_bottom_divider);
        toggle = v.findViewById(R.id.wp_covid_status_detail_row_toggle);
        externalDataIcon = v.findViewById(R.id.wp_external_data_icon);
        infoBanner = v.findViewById(R.id.wp_covid_status_detail_row_info_banner);
        infoBannerIcon = v.findViewById(R.id.wp_covid_status_detail_row_info_banner_icon);
        infoBannerText = v.findViewById(R.id.wp_covid_status_detail_row_info_banner_text);
        toggle.setVisibility(GONE);
    }

    /**
     * Show the org info
     * @param org the org info
     * @param view the view that was clicked
     */
    private void showOrgInfo(PEOrganizationInfo org, View view) {
        InfectionControlActions.showOrganizationInfo(getContext(), org);
    }

    /**
     * See {#bindRow}
     */
    public void setSummary(String primaryText, String subtextString, Integer iconResource, Integer color) {
        bindRow(primaryText, null, subtextString, iconResource, color, false);
    }

    /**
     * See {#bindRow}
     */
    public void setSummaryWithDivider(String primaryText, String subtextString, Integer iconResource, Integer color, boolean showDivider) {
        bindRow(primaryText, null, subtextString, iconResource, color, showDivider);
    }

    /**
     * Set the summary attributes for the row.
     */
    public void bindRow(String primaryText, String secondaryText, String subtext, Integer iconResource, Integer color, boolean showDivider) {
        this.primaryText.setText(primaryText);
        this.secondaryText.setText(secondaryText);
        this.subtext.setText(subtext);
        // A blank secondary line is hidden, and only non-blank subtext makes the row expandable.
        // For example, bindRow with secondary null, subtext "Result from clinic", a color and
        // showDivider true hides the secondary line, wires the toggle, tints the text and icon,
        // and shows the divider.
        if (StringUtils.isNullOrWhiteSpace(secondaryText)) {
            this.secondaryText.setVisibility(GONE);
        }
        if (!StringUtils.isNullOrWhiteSpace(subtext)) {
            bindClickListeners();
        }
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        if (iconResource != null) {
            this.icon.setImageResource(iconResource);
        } else {
            this.icon.setVisibility(INVISIBLE);
        }
        // A null color leaves the current text color and tint alone, so a color set earlier on
        // primaryText is kept.
        if (color != null) {
            this.primaryText.setTextColor(color);
            this.icon.setColorFilter(color);
        }
        textBottomDivider.setVisibility(showDivider ? VISIBLE : GONE);
    }

    /**
     * Show an info banner with some text
     */
    public void setInfoBanner(String text, boolean alert) {
        infoBanner.setVisibility(VISIBLE);
        infoBannerText.setText(text);
        // The banner and its text show even without a theme; only the background and icon depend
        // on it. alert chooses the warning background and icon, and otherwise the informational
        // pair is used.
        if (ipeTheme == null) {
            return;
        }
        if (alert) {
            infoBanner.setCardBackgroundColor(ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            infoBannerIcon.setImageResource(R.drawable.yield_yellow);
        } else {
            infoBanner.setCardBackgroundColor(ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            infoBannerIcon.setImageResource(R.drawable.info_button);
        }
    }

    /**
     * Toggle the subtext view (if it is hidden it becomes visible, etc)
     */
    public void toggleSubtext() {
        // The holder's visibility is the only expand state. The arrow turns 180 degrees when open,
        // and the same localized string becomes its content description and is announced.
        if (subtextHolder.getVisibility() == GONE) {
            subtextHolder.setVisibility(VISIBLE);
            toggle.setRotation(180);
            String accessText = getResources().getString(R.string.wp_infection_control_covid_status_row_expanded_ax);
            toggle.setContentDescription(accessText);
            announceForAccessibility(accessText);
        } else {
            subtextHolder.setVisibility(GONE);
            toggle.setRotation(0);
            String accessText = getResources().getString(R.string.wp_infection_control_covid_status_row_collapsed_ax);
            toggle.setContentDescription(accessText);
            announceForAccessibility(accessText);
        }
    }

    /**
     * @return the layout to use for the view
     */
    int getLayoutId() {
        return R.layout.covid_status_detail_row;
    }

    /**
     * Adds a custom view to the subtext, replacing any views already in it.
     */
    public void setCustomSubtext(View view) {
        // Clearing first makes a repeat call replace the content. Wiring the listeners here makes
        // the row expandable even when no subtext string was passed to bindRow.
        subtextHolder.removeAllViews();
        subtextHolder.addView(view);
        bindClickListeners();
    }

    /**
     * Set an organization for the item. Shows the brief organization info.
     * @param org The organization info to display.
     */
    public void setOrg(PEOrganizationInfo org) {
        // A null or non-external org hides the icon; only an external one makes it tappable to
        // open the organization details.
        if (org != null && org.isExternal()) {
            externalDataIcon.setVisibility(VISIBLE);
            externalDataIcon.setOnClickListener((v) -> {
                showOrgInfo(org, v);
            });
        } else {
            externalDataIcon.setVisibility(GONE);
        }
    }

    /**
     * Apply the theme to the view.
     * @param theme The theme to apply to the view.
     */
    public void setTheme(IPETheme theme) {
        ipeTheme = theme;
        // theme is dereferenced here, so it must be non-null.
        toggle.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }
}
