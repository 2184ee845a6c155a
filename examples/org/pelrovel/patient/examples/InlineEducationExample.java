/*
 * Backs the "inlineeducation" component. open() builds an IInlineEducationSource from system
 * properties and adds an InlineEducationView directly to the host's container. If the view agrees
 * to show, open() clicks its first child, settles, and reports any WebViewHostFragment drill-down
 * and the latest toast.
 */
package org.pelrovel.patient.examples;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.WebViewHostFragment;

import org.robolectric.shadows.ShadowToast;

/**
 * The "inlineeducation" component: an inline education view for the source given by -Dcontext
 * (an InlineEducationContext), -DcontextId and -DsearchTerm; taps its info button and prints
 * what opens.
 */
final class InlineEducationExample {

    static void open(ComponentHostActivity host, PatientContext patient) throws InterruptedException {
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not in
        // InlineEducationContext.
        InlineEducationContext context = InlineEducationContext.valueOf(System.getProperty("context", "MEDICATIONS"));
        IInlineEducationSource source = new IInlineEducationSource() {
            public InlineEducationContext getInlineEducationContext() { return context; }
            // Properties are read on every call rather than once, and searchTerm is null when
            // unset.
            public String getInlineEducationContextID() { return System.getProperty("contextId", "1001"); }
            public String getInlineEducationSearchTerm() { return System.getProperty("searchTerm"); }
        };
        InlineEducationView view = new InlineEducationView(host);
        ((ViewGroup) host.findViewById(ComponentHostActivity.CONTAINER_ID)).addView(view);
        // Returns false when the view will not show for this source, and nothing more is done in
        // that case.
        boolean shown = view.setInlineEducationSource(source, host, patient, null, host);
        System.out.println("setInlineEducationSource(" + context + ") -> " + shown);
        if (!shown) {
            return;
        }
        System.out.println("info button: " + view.getAccessibilityText() + "; tapped");
        // Child 0 is taken to be the info button the line above describes.
        view.getChildAt(0).performClick();
        ComponentHostExample.settle();
        // A drill-down opened by the tap replaces the container's fragment, so this finds the
        // newly pushed one.
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(ComponentHostActivity.CONTAINER_ID);
        if (fragment instanceof WebViewHostFragment) {
            System.out.println("drill-down: WebViewHostFragment showing " + shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
        }
        // Checked independently of the drill-down, since a tap can produce a toast instead.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
