/*
 * Robolectric tests inflate an OnboardingView from its layout in a fresh activity, with three
 * empty fragments as pages and a listener that records each Boolean it receives. show() builds and
 * sets up the view, and each test then calls next(), back() and handleBackButton() and reads the
 * pager's item, the dot row and the recorded values. fullDot() re-checks the whole dot row on
 * every call, so every page move also verifies the indicator. One test runs under an Arabic locale
 * qualifier, and the last calls setUpView a second time after shrinking the shared page list.
 */
package com.brivitra.patientengagement.core.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingViewTest {

    /**
     * Only the theme's header background colour is filled in, and the first test expects it as the
     * view's background.
     */
    private static final UserContext USER = new Gson().fromJson(
            "{\"organization\":{\"theme\":{\"colors\":{\"HEADER_BACKGROUND_COLOR\":\"#0B4F6C\"}}}}", UserContext.class);

    /**
     * Values in the order the setup listener received them; false comes from back() on the first
     * page and true from the skip button.
     */
    private final List<Boolean> dismissals = new ArrayList<>();
    /**
     * Kept mutable because setup may reorder it in place under right-to-left and one test removes
     * a page from it.
     */
    private final List<Fragment> pages = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
    private OnboardingView view;

    /**
     * The fragment list must be set before setUpView, and the main looper is idled so the pager's
     * fragment work runs and page 0 is resumed before any assertion.
     */
    private OnboardingView show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.wp_onboarding_view);
        // The layout's root is the first child of the content frame.
        view = (OnboardingView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.setAdapterFragmentList(pages);
        view.setUpView(USER, dismissals::add);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private ViewPager pager() {
        return view.findViewById(R.id.wp_onboarding_pager);
    }

    /** The index of the full dot, checking that there is one dot a page, the full one dark. */
    private int fullDot() {
        ViewGroup dots = view.findViewById(R.id.wp_dot_container);
        assertEquals(pages.size(), dots.getChildCount());
        int full = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            // A dot counts as full when its drawable came from the full-dot resource; with none
            // full the result is -1, which fails every comparison with a page index.
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.wp_dot_indicator_full) {
                full = i;
                assertEquals(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP), dot.getColorFilter());
            }
        }
        return full;
    }

    @Test
    public void pagesMoveWithNextAndBackAndDismissReportsSkip() {
        show();
        assertEquals(Color.parseColor("#0B4F6C"), ((ColorDrawable) view.getBackground()).getColor());
        assertTrue(pages.get(0).isResumed());
        assertEquals(0, fullDot());
        // On the first page the back key is not consumed, so the activity would handle it.
        assertFalse(view.handleBackButton());

        view.next();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, fullDot());
        // The description is 1-based: pager item 1 reads as page 2 of 3.
        assertEquals("Page 2 of 3", view.findViewById(R.id.wp_dot_container).getContentDescription());
        // Away from the first page the back key is consumed and steps back without calling the
        // listener.
        assertTrue(view.handleBackButton());
        assertEquals(0, pager().getCurrentItem());
        assertEquals(0, fullDot());

        view.back();
        view.enableSkipButton("Skip");
        // The skip button is expected to be the header's last child once enableSkipButton has
        // added it.
        ViewGroup header = view.findViewById(R.id.wp_onboarding_header);
        ((Button) header.getChildAt(header.getChildCount() - 1)).performClick();
        assertEquals(Arrays.asList(false, true), dismissals);
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftStartsOnTheLastIndexWithMirroredDots() {
        Fragment first = pages.get(0);
        show();
        // In right-to-left the first logical page sits at the last pager index.
        assertEquals(2, pager().getCurrentItem());
        // The fragment that was first is now at index 2, so setup reversed the shared list in
        // place.
        assertSame(first, pages.get(2));
        // Dots stay in logical order, so dot 0 is full while item 2 shows; the next check confirms
        // dot 0 is laid out to the right of dot 2.
        assertEquals(0, fullDot());
        ViewGroup dots = view.findViewById(R.id.wp_dot_container);
        assertTrue(dots.getChildAt(0).getLeft() > dots.getChildAt(2).getLeft());
        assertFalse(view.handleBackButton());

        // next() moves to a lower pager index here, from 2 to 1.
        view.next();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, fullDot());

        // The first back() returns to item 2 silently; the second is on the first page and reports
        // false.
        view.back();
        view.back();
        assertEquals(2, pager().getCurrentItem());
        assertEquals(Arrays.asList(false), dismissals);
    }

    @Test
    public void setUpAgainClampsThePositionAndDropsEarlierListeners() {
        show();
        List<Boolean> added = new ArrayList<>();
        // Added after the first setup, so it is among the listeners a later setUpView should drop.
        view.addAdditionalListener(added::add);
        view.next();
        // Two steps from page 0 put the pager on item 2, the last of three pages.
        view.next();

        // With two pages left, position 2 is out of range and the next setUpView clamps it to 1.
        pages.remove(2);
        List<Boolean> later = new ArrayList<>();
        view.setUpView(USER, later::add);
        assertEquals(1, view.getCurrentPosition());

        view.back();
        // Only the listener passed to the latest setUpView hears back(); the added one and the
        // first one get nothing.
        assertEquals(Arrays.asList(false), later);
        assertTrue(added.isEmpty());
        assertTrue(dismissals.isEmpty());
    }
}
