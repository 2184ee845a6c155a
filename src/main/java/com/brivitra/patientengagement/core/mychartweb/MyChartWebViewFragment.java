/*
 * Loading starts in onCreateView. load picks the endpoint from the SSO argument, and open takes
 * the reply, keeps its allowed hosts, then loads the page, posts the sign-on form or asks to
 * leave. Navigation to hosts outside those allowed, and every download, goes through askToLeave,
 * where a yes opens the browser. Calls from page script arrive off the main thread and are posted
 * to it before they touch views or the host. Back probes page hooks one at a time, and each answer
 * chooses the next probe.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A portal page in a WebView, in a component host. The organization's server gives the page: a
 * URL to open (mychartweb/GetMyChartUrl), or, with single sign-on, a login token answer that may
 * ask for its sign-on form to be posted (mychartweb/GetLoginToken). The page reaches the app
 * through the chrome client and the script interface. A reply that asks to launch outside the app,
 * links to hosts outside the reply's allowed hosts, and downloads leave through the leave-app
 * dialog.
 */
public class MyChartWebViewFragment extends Fragment implements IComponentFragment, MyChartJavascriptInterface.Listener,
        ExternalJumpDialogFragment.Listener {

    /** Told when the page asks to close and when it shows an HTTP error. */
    public interface Manager {
        /**
         * Called for the close button, for a close asked by page script, and when back finds no
         * page hook.
         */
        void onMyChartRequestsClose(MyChartWebViewFragment fragment);

        void onHttpError(MyChartWebViewFragment fragment);
    }

    /** The name under which page script finds the script interface. */
    private static final String JAVASCRIPT_INTERFACE = "WPAndroid";

    private static final String ARG_PATIENT = "patient";
    private static final String ARG_ACTIVITY = "activity";
    private static final String ARG_SSO = "sso";
    /**
     * Request code that onActivityResult matches to tell an upload's result from others.
     */
    private static final int REQUEST_UPLOAD = 1;

    /** The host activity when it is a Manager; else the component host closes the fragment. */
    Manager _manager = new Manager() {
        @Override
        public void onMyChartRequestsClose(MyChartWebViewFragment fragment) {
            host().closeComponentFragment(Activity.RESULT_OK);
        }

        @Override
        public void onHttpError(MyChartWebViewFragment fragment) {
            // Reports the HTTP error as a web service failure with a localized message, through
            // the same host path as failed requests.
            host().handleWebServiceTaskFailedAndClose(new WebServiceFailedException(WebServiceExceptionType.HttpError, getString(R.string.wp_core_mychartweb_httperror)));
        }
    };

    private WebView _webView;
    private Button _closeButton;
    private MyChartWebChromeClient _chromeClient;
    private MyChartJavascriptInterface _javascriptInterface;
    private FileChooserType _uploadType;
    /**
     * Set from the server reply in open; until then it is null, so isHostAllowed treats every
     * navigation as leaving the app.
     */
    private List<String> _allowedHosts;

    /**
     * @param activity The portal activity to open, sent to the server as "Activity".
     * @param singleSignOn Whether to open it through a login token.
     */
    public static MyChartWebViewFragment newInstance(PatientContext patientContext, String activity, boolean singleSignOn) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PATIENT, patientContext);
        args.putString(ARG_ACTIVITY, activity);
        args.putBoolean(ARG_SSO, singleSignOn);
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A Manager activity replaces the default, so closes and HTTP errors go to it instead of
        // straight to the component host.
        if (context instanceof Manager) {
            _manager = (Manager) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychartweb_fragment, container, false);
        _closeButton = view.findViewById(R.id.wp_mychartweb_close);
        _closeButton.setOnClickListener(v -> _manager.onMyChartRequestsClose(this));
        _webView = view.findViewById(R.id.wp_mychartweb_webview);
        // Page script, including its calls into the interface added below, needs JavaScript on.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link whose host matches an allowed host, in any case, loads in place; for any
                // other host, returning true stops the WebView and the leave-app dialog decides
                // instead.
                if (WebUrl.isHostAllowed(Uri.parse(url), _allowedHosts)) {
                    return false;
                }
                askToLeave(Uri.parse(url));
                return true;
            }
        });
        // Downloads never run in the WebView: every one, whatever its host, is offered to an
        // outside app through the same dialog.
        _webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> askToLeave(Uri.parse(url)));
        // Kept in a field because the upload steps below call back into it.
        _chromeClient = new MyChartWebChromeClient(this);
        _webView.setWebChromeClient(_chromeClient);
        _javascriptInterface = new MyChartJavascriptInterface(requireActivity(), _webView, this);
        _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE);
        // Runs on every view creation, so a recreated view asks the server again for a fresh URL
        // or token.
        load();
        return view;
    }

    private void load() {
        Bundle args = requireArguments();
        PatientContext patientContext = args.getParcelable(ARG_PATIENT);
        String activity = args.getString(ARG_ACTIVITY);
        // The SSO flag picks the endpoint; both send the activity as the "Activity" parameter, and
        // either failure closes the component through the host.
        if (args.getBoolean(ARG_SSO)) {
            // The token reply may ask for a form post; its URI-encoded post data then goes as
            // UTF-8 bytes, and otherwise null post data means a plain load.
            new WebService<>(patientContext, "mychartweb/GetLoginToken", GetLoginTokenResponse.class)
                    .addParameter("Activity", activity)
                    .setCompleteListener(response -> open(response.getRedirectURL(),
                            response.isSSOPost() ? response.getUriEncodedSsoPostData().getBytes(StandardCharsets.UTF_8) : null,
                            response.getAllowedHosts(), response.shouldLaunchOutsideApp()))
                    .setErrorListener(ex -> host().handleWebServiceTaskFailedAndClose(ex))
                    .run();
        } else {
            // This reply never carries post data, so the page is always loaded with a GET.
            new WebService<>(patientContext, "mychartweb/GetMyChartUrl", GetMyChartUrlResponse.class)
                    .addParameter("Activity", activity)
                    .setCompleteListener(response -> open(response.getRedirectURL(), null,
                            response.getAllowedHosts(), response.shouldLaunchOutsideApp()))
                    .setErrorListener(ex -> host().handleWebServiceTaskFailedAndClose(ex))
                    .run();
        }
    }

    /** Loads the page, or posts the form data to it, unless it is to be launched outside the app. */
    private void open(String url, byte[] postData, List<String> allowedHosts, boolean launchOutsideApp) {
        // Stored before the URL check, so every later link from the page is judged against this
        // reply's hosts.
        _allowedHosts = allowedHosts;
        // A URL that isNullOrWhiteSpace flags counts as a parsing failure and closes the
        // component.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            host().handleWebServiceTaskFailedAndClose(new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, "No RedirectURL"));
        } else if (launchOutsideApp) {
            // The page is not loaded in the WebView at all; the user is asked to open it elsewhere
            // instead.
            askToLeave(Uri.parse(url));
        } else if (postData == null) {
            _webView.loadUrl(url);
        } else {
            // postUrl sends the bytes as the body of a POST to that URL, which is how the sign-on
            // form is submitted.
            _webView.postUrl(url, postData);
        }
    }

    /** Asks before the address is opened in another app. */
    private void askToLeave(Uri uri) {
        // Download arguments are always null here, so a download and a plain link lead to the same
        // yes.
        ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null);
        dialog.setListener(this);
        dialog.show(getParentFragmentManager(), null);
    }

    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs arguments) {
        // The action and arguments are not used; every yes opens the URI in a browser through
        // WebUtil.
        WebUtil.launchBrowser(getActivity(), uri.toString());
    }

    @Override
    public void onNoClicked(Uri uri) {
    }

    /**
     * The activity must implement IComponentHost; otherwise this cast throws ClassCastException.
     */
    private IComponentHost host() {
        return (IComponentHost) requireActivity();
    }

    //region: MyChartJavascriptInterface.Listener, called on the WebView's script thread

    @Override
    public void onJavascriptRequestsClose() {
        // Script interface calls come on the script thread, while views, fragments and the host
        // must be touched on the main thread, so every call in this region is posted.
        onMainThread(() -> _manager.onMyChartRequestsClose(this));
    }

    @Override
    public void setWebViewTitle(String title) {
        onMainThread(() -> host().setComponentTitle(title));
    }

    @Override
    public void disableCloseButton() {
        onMainThread(() -> _closeButton.setEnabled(false));
    }

    @Override
    public void reenableCloseButton() {
        onMainThread(() -> _closeButton.setEnabled(true));
    }

    /** The page's activity counts as the user's, in the host's user-interaction hook. */
    @Override
    public void resetIdleTimer() {
        onMainThread(() -> requireActivity().onUserInteraction());
    }

    private static void onMainThread(Runnable action) {
        // Makes a new Handler on the main looper for each call; the action runs later, after the
        // script call has returned.
        new Handler(Looper.getMainLooper()).post(action);
    }

    //endregion

    //region: File upload: the chrome client's request, the way chosen, the picked file

    /** The way picked in the file chooser dialog; null when it was cancelled. */
    public void onFileChooserTypeSelected(FileChooserType type) {
        // A null type and a type the chrome client has no intent for both cancel the pending
        // upload.
        Intent intent = type == null ? null : _chromeClient.getUploadIntent(type);
        if (intent == null) {
            _chromeClient.cancelUpload();
        } else {
            // Remembered because onActivityResult gets only the returned intent, not the chosen
            // way.
            _uploadType = type;
            startActivityForResult(intent, REQUEST_UPLOAD);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                _chromeClient.onFileReceived(_uploadType, data);
            } else {
                // Any result other than RESULT_OK, including backing out of the picker, cancels
                // the upload.
                _chromeClient.cancelUpload();
            }
        }
    }

    //endregion

    //region: IComponentFragment

    @Override
    public void onRetainedConfigurationChange() {
    }

    /**
     * Back first goes to the page: the first of its popup, previous step, cancel, continue later
     * and back hooks that it shows is used. A page with none of them is closed.
     */
    @Override
    public boolean handleBackNavigation() {
        // Always true: back is consumed here, and any close happens only at the end of the probe
        // chain.
        back(0);
        return true;
    }

    @SuppressWarnings("deprecation")
    private void back(int step) {
        // Each probe answers through a callback, and backOr either runs that hook or starts the
        // next step, so the steps run strictly one after another. For example, on a page with no
        // popup but a previous step, step 0 finds nothing, step 1 finds one, goToPreviousStep runs
        // and the chain ends.
        MyChartJavascriptInterface page = _javascriptInterface;
        switch (step) {
            case 0:
                page.checkIfPopupExists(found -> backOr(found, page::closePopup, 1));
                break;
            case 1:
                page.checkIfPreviousStepExists(found -> backOr(found, page::goToPreviousStep, 2));
                break;
            case 2:
                page.checkIfCancelExists(found -> backOr(found, page::cancelWorkflow, 3));
                break;
            case 3:
                page.checkIfContinueLaterExists(found -> backOr(found, page::continueLater, 4));
                break;
            case 4:
                page.checkIfMobileBackImplemented(found -> backOr(found, page::tryCallMobileBack, 5));
                break;
            case 5:
                page.checkIfLegacyMobileBackImplemented(found -> backOr(found, page::tryCallLegacyMobileBack, 6));
                break;
            // Reached from step 5 when no legacy back exists; with no hook found, the page is
            // closed through the manager.
            default:
                _manager.onMyChartRequestsClose(this);
        }
    }

    /**
     * True runs the hook and ends the chain; false moves on to the step numbered next.
     */
    private void backOr(boolean found, Runnable action, int next) {
        if (found) {
            action.run();
        } else {
            back(next);
        }
    }

    //endregion
}
