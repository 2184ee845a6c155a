package com.brivitra.patientengagement.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.inlineeducation.GeneratedInlineEducationWebServiceAPI;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * InlineEducationView displays a view attached to data for inline education to the user. If the info button is tapped, it fetches the inline education and shows it in a webview.
 */
public class InlineEducationView extends FrameLayout implements LoadingDialog.LoadingDialogListener
{
    private ImageView _infoButton;
    private FragmentActivity _parentActivity;
    private Fragment _parentFragment;
    /**
     * True from showing the loading dialog until it reports cancel or dismiss.
     */
    private boolean _showingLoading;
    private EncounterContext _encounterContext;
    private PatientContext _patientContext;
    private IInlineEducationSource _source;
    private IComponentHost _componentHost;

    /**
     * Width and height of the info button in dp.
     */
    private final int INITIAL_IMAGE_WIDTH = 25;

    /**
     * Constructor to set up the info button without using IInlineEducationSource and fetching Education text
     * @param context
     */
    public InlineEducationView(Context context){
        super(context);
        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    /**
     * Fetches the fragment manager from either the parentFragment or parentActivity
     */
    private FragmentManager getFragmentManager(){
        // The parent fragment takes precedence over the parent activity when both are set.
        if(_parentFragment != null){
            return _parentFragment.getFragmentManager();
        }
        if(_parentActivity != null){
            return _parentActivity.getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Fetches the package manager from either the parentFragment or parentActivity
     */
    private PackageManager getPackageManager(){
        if(_parentFragment != null && _parentFragment.getActivity() != null){
            return _parentFragment.getActivity().getPackageManager();
        }
        if(_parentActivity != null){
            return _parentActivity.getPackageManager();
        }
        return null;
    }

    /**
     * displays a toast describing the error to the user
     */
    private void onEducationLinkFailure()
    {
        if (_parentFragment != null){
            Toast.makeText(_parentFragment.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
        else if(_parentActivity != null){
            Toast.makeText(_parentActivity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Generates a fetch with a given callback
     * @param patientContext
     * @param encounterContext
     * @param contextDictionary An object that stores context data with valid information description translation elements
     * @param onSuccess The action to perform upon fetch success
     * @param onError The action to perform upon fetch failure
     */
    private void runExtensibilityLinkService(@NonNull PatientContext patientContext,
                                             @Nullable EncounterContext encounterContext,
                                             @NonNull ContextDictionary contextDictionary,
                                             @NonNull OnWebServiceCompleteListener<WebUrl> onSuccess,
                                             @NonNull OnWebServiceErrorListener onError)
    {
        // With an encounter, the encounter-scoped call is used and the encounter's CSN and UCI are
        // sent as well. Without one, only the patient context and the two shared parameters are
        // sent.
        if (encounterContext != null)
        {
            GeneratedInlineEducationWebServiceAPI.getApi().getInlineEducationLinkEncounterContext(encounterContext)
                    .addParameter("InlineEducationType", _source.getInlineEducationContext().getValue())
                    .addParameter("ContextDictionary", contextDictionary.getContextList())
                    .addParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                    .addParameter("NowEncounterUCI", encounterContext.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(onSuccess).setErrorListener(onError).run();
        }
        else
        {
            GeneratedInlineEducationWebServiceAPI.getApi().getInlineEducationLinkPatientContext(patientContext)
                    .addParameter("InlineEducationType", _source.getInlineEducationContext().getValue())
                    .addParameter("ContextDictionary", contextDictionary.getContextList())
                    .setCompleteListener(onSuccess).setErrorListener(onError).run();
        }
    }

    /**
     * Sets ContentDescription for accessibility based on the InlineEducationContext associated with the source and sets the
     * info button to use that content description
     */
    private void setAccessibilityContent()
    {
        // Contexts not handled below leave the content description null.
        String accessibilityString = null;

        //add any additional contexts here
        switch(_source.getInlineEducationContext()) {
            case DIAGNOSES:
            case KEYWORD_DIAGNOSES:
                accessibilityString = getContext().getString(R.string.wp_inline_education_view_diagnosis);
                break;
            case MEDICATIONS:
                accessibilityString = getContext().getString(R.string.wp_inline_education_view_medication);
                break;
            case LAB_RESULTS:
            case KEYWORD_LAB_RESULTS:
                accessibilityString = getContext().getString(R.string.wp_inline_education_view_test_result);
                break;
            case PROCEDURES:
                accessibilityString = getContext().getString(R.string.wp_inline_education_view_procedure);
                break;
            case ALLERGIES:
                accessibilityString = getContext().getString(R.string.wp_inline_education_view_allergy);
                break;
            case IMMUNIZATIONS:
                accessibilityString = getContext().getString(R.string.wp_inline_education_view_immunization);
                break;
        }

        _infoButton.setContentDescription(accessibilityString);
    }

    /**
     * Creates the centered info button with a fixed size and adds it to the view
     * @param context
     */
    private void setupView(Context context){
        int imageWidth;
        FrameLayout.LayoutParams params;

        // The size is in dp and is used for both sides. On a screen with density 2.0, 25 dp is 50
        // px.
        imageWidth = (int) UiUtil.convertDPtoPX(context, INITIAL_IMAGE_WIDTH);
        params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        params.gravity = Gravity.CENTER;
        _infoButton = new ImageView(context);
        _infoButton.setLayoutParams(params);
        _infoButton.setImageResource(R.drawable.info_button);
        addView(_infoButton);
    }

    /**
     * returns the content description of the infobutton, or null when the source context sets none
     */
    public String getAccessibilityText(){
        return Objects.toString(_infoButton.getContentDescription(), null);
    }

    public FragmentActivity getParentActivity(){
        return _parentActivity;
    }

    public Fragment getParentFragment(){
        return _parentFragment;
    }

    @Override
    public void onDialogCanceled(){
        _showingLoading = false;
    }

    @Override
    public void onDialogDismiss(){
        _showingLoading = false;
    }

    @Override
    public void onNegativeDialogClicked(){}

    @Override
    public void onPositiveDialogClicked(){}

    /**
     * Fetches the inline education link for the source and shows it, either in a web view or after asking
     * the user to leave the app.
     */
    public void onInlineEducationViewClick()
    {
        String iniContextID = this._source.getInlineEducationContext().getINI();
        String inlineEducationContextID = this._source.getInlineEducationContextID();

        // An encounter context with no encounter would fail when the CSN and UCI are read for the
        // request, so the user gets the error toast and no request is sent.
        if(_encounterContext != null && _encounterContext.getEncounter() == null) {
            onEducationLinkFailure();
            return;
        }

        FragmentManager fragmentManager;
        // A fragment that is not attached has no fragment manager, so the activity is used
        // instead. With neither, the click does nothing: no loading dialog, no request.
        if(_parentFragment != null && _parentFragment.getFragmentManager() != null){
            fragmentManager = _parentFragment.getFragmentManager();
        }
        else if(_parentActivity != null){
            fragmentManager = _parentActivity.getSupportFragmentManager();
        }
        else{
            return;
        }

        LoadingDialog.showLoadingIndicator(fragmentManager, this);
        // This gates the success listener; it stays true until the loading dialog reports cancel
        // or dismiss.
        _showingLoading = true;

        // Each entry becomes a Type/Name/Value item. For example, addIniContextItem("ABC", "12")
        // adds Type "1", Name "EducationKeyINI^ABC", Value "12".
        ContextDictionary education2GoContext = new ContextDictionary();
        education2GoContext.addIniContextItem(iniContextID, inlineEducationContextID);

        // The search-term item is added only when the source has a non-blank term; otherwise only
        // the INI item is sent.
        if(!StringUtils.isNullOrWhiteSpace(_source.getInlineEducationSearchTerm()))
        {
            education2GoContext.addH2GSearchTermContextItem(_source.getInlineEducationSearchTerm());
        }

        //Setup the on success listener
        OnWebServiceCompleteListener<WebUrl> listener = new OnWebServiceCompleteListener<WebUrl>() {

            @Override
            public void onWebServiceComplete(WebUrl inlineEducationURL)
            {
                // The flag is cleared by onDialogCanceled and onDialogDismiss, so a response
                // arriving after the loading dialog went away is dropped. It is checked before
                // this method dismisses the dialog itself.
                if (_showingLoading)
                {
                    LoadingDialog.dismissLoadingIndicator(fragmentManager);
                    if (inlineEducationURL.hasValidUrl())
                    {
                        // Allowed hosts open inside the app as a drill-down. Any other host first
                        // shows ExternalJumpDialogFragment, which asks the user before leaving the
                        // app.
                        if (inlineEducationURL.isHostInAllowedList())
                        {
                            WebViewHostFragment webViewHostFragment = WebViewHostFragment.newInstance(inlineEducationURL);
                            _componentHost.launchComponentFragment(webViewHostFragment, NavigationType.DRILLDOWN);
                        }
                        else {
                            ExternalJumpDialogFragment jumpDialog = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, inlineEducationURL.getUri(), null);
                            // The listener holds the view only weakly, so a dialog that outlives
                            // the view does not keep it alive.
                            jumpDialog.setListener(new InlineEducationViewDialogListener(InlineEducationView.this));
                            if (_parentFragment != null) {
                                jumpDialog.setTargetFragment(_parentFragment, 0);
                            }
                            // With no fragment manager the jump dialog is not shown, and no
                            // message is given.
                            if(getFragmentManager() != null){
                                jumpDialog.show(getFragmentManager(), null);
                            }
                        }
                    }
                    else
                    {
                        onEducationLinkFailure();
                    }
                }
            }
        };

        //setup the on error listener
        OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex)
            {
                LoadingDialog.dismissLoadingIndicator(fragmentManager);
                onEducationLinkFailure();
            }
        };

        runExtensibilityLinkService(_patientContext, _encounterContext, education2GoContext, listener, errorListener);
    }

    /**
     * sets the color of the infobutton based on the organization theme
     */
    public void setImageTint()
    {
        // Gray is used when there is no organization or it has no theme.
        if (_patientContext.getOrganization() == null || _patientContext.getOrganization().getTheme() == null)
        {
            _infoButton.setColorFilter(Color.GRAY);
            return;
        }
        _infoButton.setColorFilter(_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
    }

    /**
     * Sets information about the button including whether or not it will show and adds the on click listeners and
     * context data to the button.
     * @param source Contains the context name and ID that will be passed to the webserver to retrieve the appropriate
     *                 data
     * @param componentHost Used to launch the fragment to view the education in webviewhost
     * @param patientContext
     * @param encounterContext
     * @param parentFragment If viewing an inline education view that is inside a fragment, the fragment will need to
     *                       be supplied so that the loading indicator can be displayed and the dialog fragment can be inflated.
     * @return false if the patient has no security point for the education context
     */
    public boolean setInlineEducationSource(@NonNull IInlineEducationSource source,
                                            @NonNull IComponentHost componentHost,
                                            @NonNull PatientContext patientContext,
                                            @Nullable EncounterContext encounterContext,
                                            @Nullable Fragment parentFragment){
        // On false nothing is stored, so any earlier source, contexts and parent stay in place.
        if (!InlineEducationContextProvider.hasSecurityPointForContext(source.getInlineEducationContext(), patientContext.getPatient())){
            return false;
        }

        _source = source;
        _componentHost = componentHost;
        _patientContext = patientContext;
        _encounterContext = encounterContext;
        _parentFragment = parentFragment;
        // Fragment and activity are exclusive. The helpers check the fragment first, so clearing
        // the activity makes them use the fragment supplied here.
        _parentActivity = null;
        // Both calls read the fields assigned just above, so they must come after them.
        setImageTint();
        setAccessibilityContent();
        _infoButton.setOnClickListener(v -> onInlineEducationViewClick());

        return true;
    }

    /**
     * See method above, identical except parentFragment has been replaced by parentActivity
     * @param source
     * @param componentHost
     * @param patientContext
     * @param encounterContext
     * @param parentActivity
     * @return false if the patient has no security point for the education context
     */
    public boolean setInlineEducationSource(@NonNull IInlineEducationSource source,
                                            @NonNull IComponentHost componentHost,
                                            @NonNull PatientContext patientContext,
                                            @Nullable EncounterContext encounterContext,
                                            @Nullable FragmentActivity parentActivity){
        if (!InlineEducationContextProvider.hasSecurityPointForContext(source.getInlineEducationContext(), patientContext.getPatient())){
            return false;
        }

        _source = source;
        _componentHost = componentHost;
        _patientContext = patientContext;
        _encounterContext = encounterContext;
        _parentActivity = parentActivity;
        // Clearing the fragment makes the helpers fall through to the activity supplied here.
        _parentFragment = null;
        setImageTint();
        setAccessibilityContent();
        _infoButton.setOnClickListener(v -> onInlineEducationViewClick());

        return true;
    }

    /**
     * Contains the ini value and its context name. Objectifies the contents into key words that are
     * easier to understand
     */
    private class ContextDictionary
    {
        private final List<ContextItem> _contextList = new ArrayList<>();
        /**
         * Prefixed to the INI so the item's Name carries both the marker and the INI.
         */
        private final static String EDUCATION_INI_IDENTIFIER = "EducationKeyINI^";
        private final static String EDUCATION_SEARCH_IDENTIFIER = "EducationSearchKeyword";
        /**
         * Every item gets this same type, whether it is an INI or a search term.
         */
        private final static String CONTEXT_ITEM_VARIABLE_TYPE = "1";

        private class ContextItem
        {
            /**
             * Gson writes these names as the JSON keys instead of the field names.
             */
            @SerializedName("Type")
            private String _type;
            @SerializedName("Name")
            private String _name;
            @SerializedName("Value")
            private String _value;

            private ContextItem(String contextType, String contextName, String contextValue)
            {
                _type = contextType;
                _name = contextName;
                _value = contextValue;
            }
        }

        private void addContextItem(String contextName, String contextValue)
        {
            _contextList.add(new ContextItem(CONTEXT_ITEM_VARIABLE_TYPE, contextName, contextValue));
        }

        private void addIniContextItem(String ini, String contextId)
        {
            addContextItem(EDUCATION_INI_IDENTIFIER + ini, contextId);
        }

        private void addH2GSearchTermContextItem(String searchTerm)
        {
            addContextItem(EDUCATION_SEARCH_IDENTIFIER, searchTerm);
        }

        private List<ContextItem> getContextList()
        {
            return _contextList;
        }
    }

    /**
     * Listener for the dialog that asks the user about leaving the app. Contains the action for Launching a browser to view the link
     */
    private static class InlineEducationViewDialogListener implements ExternalJumpDialogFragment.Listener
    {
        private final WeakReference<InlineEducationView> _inlineEducationView;

        /**
         * Creates a weak reference so there is no leak
         * @param view
         */
        InlineEducationViewDialogListener(InlineEducationView view){
            _inlineEducationView = new WeakReference<InlineEducationView>(view);
        }

        /**
         * Launches a browser onto the stored URI
         * @param action
         * @param uri
         * @param arguments
         */
        @Override
        public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs arguments)
        {
            InlineEducationView inlineEducationView = _inlineEducationView.get();
            // A view that is gone has no activity left to launch the browser from.
            if (inlineEducationView == null) {
                return;
            }
            // The browser is launched through the fragment's activity when it has one, otherwise
            // through the parent activity.
            Fragment parentFragment = inlineEducationView.getParentFragment();
            Activity parentActivity = inlineEducationView.getParentActivity();

            if(uri != null && (parentFragment != null
                    || inlineEducationView.getFragmentManager() != null
                    || parentActivity != null
                    || inlineEducationView.getPackageManager() != null)){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK starts the viewer in its own task; the grant flags give it read and
                // write access to the URI.
                browserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    if(parentFragment != null && parentFragment.getActivity() != null){
                        parentFragment.getActivity().startActivity(browserIntent);
                    }
                    else if(parentActivity != null){
                        parentActivity.startActivity(browserIntent);
                    }
                }
                catch(Exception ex){
                    // The message goes through whichever activity tried to launch the browser.
                    if (parentFragment != null && parentFragment.getActivity() != null) {
                        Toast.makeText(parentFragment.getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                    }
                    else if (parentActivity != null) {
                        Toast.makeText(parentActivity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onNoClicked(Uri uri)
        {
        }
    }
}
