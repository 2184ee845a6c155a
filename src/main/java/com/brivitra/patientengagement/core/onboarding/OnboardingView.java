package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * UI item that handles the display and dismissing of the onboarding pages.
 */
public class OnboardingView extends RelativeLayout implements ViewPager.OnPageChangeListener, IOnboardingHeaderListener, IOnboardingPageFragmentListener {
    /**
     * Pager index of the page shown. In RTL the fragment list is reversed, so index count-1 is the
     * first page and the dot for index p is child count-1-p.
     */
    private int _currentPosition = 0;
    protected OnboardingAdapter _adapter;
    private ViewPager _pager;
    /**
     * Null until setUpView runs, so addAdditionalListener and dismissPager need setUpView to have
     * been called first.
     */
    @Nullable
    private List<IOnboardingListener> _listeners; //Used to notify the parent Onboarding fragment when it should be dismissed.
    protected FragmentManager _fragmentManager;  // Set when the setUpView overload taking a FragmentManager is called
    private ViewGroup _dotContainer;
    protected UserContext _userContext;
    protected IComponentHost _componentHost;
    private OnboardingHeaderView _headerView;
    /**
     * Held by reference, not copied, so the RTL reversal below reorders the caller's list.
     */
    private List<Fragment> _adapterFragmentList;

    public OnboardingView(Context context) {
        super(context);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setComponentHost(context);
    }

    /**
     * Adds the fragments that will be used to fill out this fragment to the adapter.
     */
    private void addAdapterFragments(boolean refreshFragmentList) {
        //The fragmentsList needs to be reversed each time a fragment is created in RTL.
        if (LocaleUtil.isRightToLeft(getContext()) && refreshFragmentList) {
            // Collections.reverse works in place, so every call with refreshFragmentList true
            // flips the order again. onConfigurationChanged passes false to keep the already
            // reversed order.
            Collections.reverse(_adapterFragmentList);
        }
        // setUpAdapter builds a new adapter each time, so the whole list is added again rather
        // than appended to an earlier set.
        for (Fragment fragment : _adapterFragmentList) {
            _adapter.addFragment(fragment);
        }
    }

    /**
     * Applies themes to wallpaper Onboarding's UI.
     */
    private void applyTheme() {
        // Without an organization theme the layout's own background stays.
        if (_userContext == null || _userContext.getOrganization() == null || _userContext.getOrganization().getTheme() == null){
            return;
        }

        IPETheme theme = _userContext.getOrganization().getTheme();
        this.setBackgroundColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    /**
     * Colors the dots at the bottom of the onboarding fragment based on current position.
     */
    private void colorDots() {
        // Page numbers are announced 1-based: position 0 of 3 pages reads as page 1 of 3, and in
        // RTL, where the first page is the last index, position 2 of 3 does.
        _dotContainer.setContentDescription(getResources().getString(R.string.wp_core_accessibility_onboarding_page_control,
                Integer.toString(LocaleUtil.isRightToLeft(getContext()) ? _adapter.getCount() - _currentPosition : _currentPosition + 1),
                Integer.toString(_adapter.getCount())));

        // If we don't have an org we can't theme the dots
        if (_userContext == null || _userContext.getOrganization() == null || _userContext.getOrganization().getTheme() == null) {
            return;
        }
        // Requires setUpDots to have created one child per page, since each child is recoloured
        // without a null check.
        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView dot = (ImageView) _dotContainer.getChildAt(i);
            if (LocaleUtil.isRightToLeft(this.getContext())){
                // Mirrored index: with 4 pages and position 3 (the first page in RTL), dot 0 is
                // the dark one.
                if (i == _adapter.getCount() - 1 - _currentPosition){
                    dot.setColorFilter(android.graphics.Color.DKGRAY);
                }
                else{
                    dot.setColorFilter(android.graphics.Color.GRAY);
                }
            } else {
                if (i == _currentPosition) {
                    dot.setColorFilter(android.graphics.Color.DKGRAY);
                } else {
                    dot.setColorFilter(android.graphics.Color.GRAY);
                }
            }
        }
    }

    /**
     * Loads view, figures out if user's organization has a branded color and applies is appropriately
     */
    private void initView() {
        _headerView = findViewById(R.id.wp_onboarding_header);
        _pager = findViewById(R.id.wp_onboarding_pager);
        _dotContainer = findViewById(R.id.wp_dot_container);

        // Order matters. The adapter must exist before the RTL start position is set, and
        // _currentPosition must be final before setUpDots marks the filled dot.
        applyTheme();
        setUpAdapter(true);
        if (LocaleUtil.isRightToLeft(getContext())) {
            // RTL starts on the last index, which holds the first page after reversal.
            _pager.setCurrentItem(_adapter.getCount() - 1);
            _currentPosition = _adapter.getCount() - 1;
        }
        setUpDots();

        // Registered after the initial setCurrentItem, so that jump does not reach onPageSelected.
        _pager.addOnPageChangeListener(this);
        _headerView.setVisibility(VISIBLE);
        // Without a user context the header is shown but its content is not set up.
        if (_userContext != null) {
            _headerView.setUpContent(_userContext, this);
        }
    }

    private void setComponentHost(Context context) {
        if (context instanceof IComponentHost){
            // Stays null when the context does not implement IComponentHost.
            _componentHost = (IComponentHost)context;
        }
    }

    /**
     * Sets up the ViewPager Adapter and adds fragments list to the adapter before assigning it to the ViewPager.
     */
    private void setUpAdapter(boolean refreshFragmentList) {
        FragmentManager fm;

        // If we were set explicitly from one of the setup methods
        if (_fragmentManager != null) {
            fm = _fragmentManager;
        }

        // Otherwise we'll grab the fragment manager from our context
        else {
            // Without an explicit FragmentManager the view's context must be an AppCompatActivity,
            // or this cast throws ClassCastException.
            AppCompatActivity act = (AppCompatActivity) this.getContext();
            fm = act.getSupportFragmentManager();
        }

        _adapter = new OnboardingAdapter(fm);
        addAdapterFragments(refreshFragmentList);
        _pager.setAdapter(_adapter);
    }

    /**
     * Sets up the dots that are at the bottom of the Onboarding fragment based on page count.
     */
    private void setUpDots() {
        _dotContainer.removeAllViews();
        _dotContainer.setVisibility(VISIBLE);
        // density is cast to int before doubling, so at density 2.625 the padding is 2 * 2 = 4 px.
        int padding = (int) getResources().getDisplayMetrics().density * 2;
        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView im = new ImageView(getContext());
            if (LocaleUtil.isRightToLeft(this.getContext())){
                if (i == _adapter.getCount() - 1 - _currentPosition)
                    im.setImageResource(R.drawable.wp_dot_indicator_full);
                else
                    im.setImageResource(R.drawable.wp_dot_indicator_empty);
            } else {
                if (i == _currentPosition)
                    im.setImageResource(R.drawable.wp_dot_indicator_full);
                else
                    im.setImageResource(R.drawable.wp_dot_indicator_empty);
            }
            im.setPadding(padding, padding, padding, padding);
            _dotContainer.addView(im);
        }
        colorDots();
    }

    /**
     * Adds a listener that will be called any time the Onboarding View is dismissed. Added listeners are removed any time
     * a full setUpView method is called.
     *
     * @param listener IOnboardingListener to be added, onboardingDismissed will be called when the view is dismissed.
     */
    public void addAdditionalListener(IOnboardingListener listener) {
        _listeners.add(listener);
    }

    /**
     * The user manually hit the back button on the header, or we have determined that the back button
     * needs to be called (such as when back button is pressed via android).
     */
    @Override
    public void back() {
        // The first page is index 0 in LTR and the last index in RTL. Going back from it dismisses
        // with skippedEarly false instead of moving.
        if ((LocaleUtil.isRightToLeft(getContext()) && _pager.getCurrentItem() == _pager.getAdapter().getCount() - 1)
        || (!LocaleUtil.isRightToLeft(getContext()) && _pager.getCurrentItem() == 0)) {
            dismissPager(false);
        } else {
            if (LocaleUtil.isRightToLeft(this.getContext())) {
                // In RTL earlier pages have higher indices, so back moves up by one.
                _pager.setCurrentItem(_currentPosition + 1);
            } else {
                _pager.setCurrentItem(_currentPosition - 1);
            }
        }
    }

    /**
     * Will be called when Onboarding has been dismissed.
     *
     * @param skippedEarly True if early/manual exit, otherwise will be false.
     */
    @Override
    public void dismissPager(boolean skippedEarly) {
        if (!_listeners.isEmpty()) {
            for (IOnboardingListener listener : _listeners) {
                listener.onboardingDismissed(skippedEarly);
            }
        }
    }

    /**
     * Enables the skip button that defaults to being hidden.
     *
     * @param text String text displayed on the skip button.
     */
    public void enableSkipButton(String text) {
        _headerView.enableSkipButton(text);
    }

    /**
     * Gets the current position that the onboarding view is displaying.
     *
     * @return int position of the ViewPager.
     */
    public int getCurrentPosition() {
        // Clamps to the last page when the adapter has fewer pages than the stored position, e.g.
        // position 5 with 3 pages returns 2. With no pages it returns -1.
        if(_currentPosition >= _adapter.getCount()){
            _currentPosition = _adapter.getCount() - 1;
        }
        return _currentPosition;
    }

    /**
     * Validates if the back button should be shown, if it should then changes the ViewPager position.
     * If the position is already on the first page, returns false so that back handler can push a different view.
     *
     * @return True if the ViewPager will push a different view. False if the position cannot be changed.
     */
    public boolean handleBackButton() {
        if (LocaleUtil.isRightToLeft(this.getContext())) {
            // Unlike back(), this returns false on the first page without dismissing, leaving the
            // caller to handle the back press.
            if (_pager.getCurrentItem() == _adapter.getCount() - 1) {
                return false;
            }
        } else {
            if (_pager.getCurrentItem() == 0) {
                return false;
            }
        }
        back();
        return true;
    }

    /**
     * The user has manually pressed the next button.
     */
    @Override
    public void next() {
        if (LocaleUtil.isRightToLeft(this.getContext())) {
            // In RTL later pages have lower indices.
            _pager.setCurrentItem(_currentPosition - 1);
        } else {
            _pager.setCurrentItem(_currentPosition + 1);
        }
    }

    /**
     * The view needs to regenerate itself when a configuration change occurs.
     *
     * @param newConfig Configuration with the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passing false keeps the fragment list in its current order. A fresh adapter starts the
        // pager at index 0, so the saved position is reapplied.
        setUpAdapter(false);
        _pager.setCurrentItem(_currentPosition);
    }

    /**
     * Will be called when a new page is selected. Empties the previous position dot and fills the dot
     * at the new position.
     *
     * @param position int new position in ViewPager
     */
    @Override
    public void onPageSelected(int position) {
        if (position != _currentPosition) {
            // Read through getCurrentPosition so an out-of-range old position is clamped before
            // indexing the dots.
            int dotToEmpty = getCurrentPosition();
            if (LocaleUtil.isRightToLeft(this.getContext())) {
                dotToEmpty = _adapter.getCount() - 1 - dotToEmpty;
            }
            ImageView empty = (ImageView) _dotContainer.getChildAt(dotToEmpty);
            // getChildAt returns null when the index has no dot, so a missing dot is skipped.
            if (empty != null)
                empty.setImageResource(R.drawable.wp_dot_indicator_empty);
            _currentPosition = position;
            int dotToFill = getCurrentPosition();
            if (LocaleUtil.isRightToLeft(this.getContext())) {
                dotToFill = _adapter.getCount() - 1 - dotToFill;
            }
            ImageView fill = (ImageView) _dotContainer.getChildAt(dotToFill);
            if (fill != null)
                fill.setImageResource(R.drawable.wp_dot_indicator_full);
            // Recolours every dot so the tint matches the newly filled dot.
            colorDots();
            _headerView.focusSkip();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Empty implementation to satisfy the interface
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Empty implementation to satisfy the interface
    }

    /**
     * Sets the list of fragments to be shown in the onboarding view.
     *
     * @param fragmentList The list of fragments that the Onboarding View will show.
     */
    public void setAdapterFragmentList(List<Fragment> fragmentList) {
        _adapterFragmentList = fragmentList;
    }

    /**
     * Set the header padding.
     */
    public void setHeaderPadding(int start, int top, int end, int bottom) {
        _headerView.setHeaderPadding(start, top, end, bottom);
    }

    /**
     * Sets up OnboardingView with appropriate UI info, the passed FragmentManager will be used. This version of the set up method will remove all other Onboarding Listeners previously set
     * on the OnboardingView.
     *
     * @param userContext     UserContext object that is used determine text, button colors, and existence of a branded color.
     * @param listener        Listener for this onboarding instance.
     * @param fragmentManager FragmentManager that will be used.
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener, FragmentManager fragmentManager) {
        // Must be set before delegating, because setUpAdapter reads it during initView.
        _fragmentManager = fragmentManager;
        setUpView(userContext, listener);
    }

    /**
     * The skip button was tapped. Should close the onboarding screens and push them forward.
     */
    @Override
    public void skipTapped() {
        dismissPager(true);
    }

    /**
     * Sets up OnboardingView with appropriate UI info, the activity's support FragmentManager will be used. This version of the set up method will remove all other Onboarding Listeners previously set
     * on the OnboardingView.
     *
     * @param userContext UserContext object that is used determine text, button colors, and existence of a branded color.
     * @param listener    Listener for this onboarding instance.
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener) {
        _userContext = userContext;
        // Replaces the list, dropping listeners added earlier through addAdditionalListener.
        _listeners = new ArrayList<>();
        _listeners.add(listener);
        // _userContext is set first because initView uses it for the theme and the header.
        initView();
    }
}
