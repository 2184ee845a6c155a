/*
 * Bridges a WebView page and native code in both directions. Page scripts call the annotated
 * methods, which forward to the Listener or show toasts. Native callers use the package-private
 * methods, which run short scripts through runJavascript on the UI thread and, for the check
 * methods, turn the script's result string into a Boolean for a callback. The check methods are
 * meant to pair with an action method, e.g. checkIfPopupExists before closePopup.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

class MyChartJavascriptInterface {

    private final Activity _activity;
    private final WebView _webView;
    private final Listener _listener;

    /**
     * evaluateJavascript reports results as JSON text, so a count of "2" or "true" maps to true.
     * Null, or exactly "false", "0", "null" or an empty string, maps to false.
     */
    private boolean javascriptStringToBoolean(String javascriptString) {
        return javascriptString != null && !javascriptString.equals("false") && !javascriptString.equals("0") &&
                !javascriptString.equals("null") && !javascriptString.equals("");
    }

    //region: Exposed to Javascript methods and related methods

    @JavascriptInterface
    public void disableCloseButton() {
        _listener.disableCloseButton();
    }

    /**
     * Page scripts call these bridge methods on a background thread rather than the UI thread.
     * Listener implementations must allow for that.
     */
    @JavascriptInterface
    public void reenableCloseButton() {
        _listener.reenableCloseButton();
    }

    @JavascriptInterface
    public void closeWindow() {
        // Passing null skips the toast, so only the close request reaches the listener.
        closeWindow(null);
    }

    @JavascriptInterface
    public void closeWindow(String message) {
        // A toast appears only when the message has visible text, and the close request is sent
        // either way.
        if (!StringUtils.isNullOrWhiteSpace(message)) {
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
        }
        _listener.onJavascriptRequestsClose();
    }

    @JavascriptInterface
    public void setWebViewTitle(String title) {
        _listener.setWebViewTitle(title);
    }

    @JavascriptInterface
    public void displayToast(String text) {
        if (!StringUtils.isNullOrWhiteSpace(text)) {
            Toast.makeText(_activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        // Always reports true to the page, whatever the device or settings.
        return true;
    }

    @JavascriptInterface
    public void webViewIsActive() {
        // The page calls this to report user activity, which restarts the listener's idle timer.
        _listener.resetIdleTimer();
    }

    //endregion

    MyChartJavascriptInterface(Activity activity, WebView webView, Listener listener) {
        _activity = activity;
        _webView = webView;
        _listener = listener;
    }

    /**
     * Posts to the UI thread because WebView methods must run there, while callers may be on the
     * bridge thread. A null callback discards the result.
     */
    private void runJavascript(final String javascript, final ValueCallback<String> callback) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Wrapping the snippet in a function call makes its top-level return statements
                // legal. Without it the scripts below would fail as syntax errors.
                String fullJavascript = "(function(){" + javascript + "})();";

                _webView.evaluateJavascript(fullJavascript, callback);

            }
        });
    }

    void getLogoutPath(ValueCallback<String> callback) {

        // Calls the page's makeLink helper. The callback gets the result as JSON text, so a path
        // arrives quoted, and an error gives the JSON for an empty string.
        String jsGetLogoutPath = "try { return makeLink('Home/Logout'); } catch(err) { return ''; }";

        runJavascript(jsGetLogoutPath, callback);

    }

    /**
     * Callbacks from page events to the hosting screen. Apart from the toasts, every annotated
     * bridge method but the two closeWindow and displayToast paths goes through one of these.
     */
    interface Listener {
        void onJavascriptRequestsClose();
        void setWebViewTitle(String title);
        void disableCloseButton();
        void reenableCloseButton();
        void resetIdleTimer();
    }


    //region: Methods that call into the page's Javascript

    void setActivity() {

        // Errors are swallowed in the page, and the true or false result is discarded because no
        // callback is passed.
        String jsSetActivity = "try {$$WPUtil.setActivity();} catch(err) {return false;}return true;";

        runJavascript(jsSetActivity, null);

    }

    void checkIfPreviousStepExists(final ValueCallback<Boolean> callback) {

        // Returns 1 if any visible previous-step button is not display:none, else 0. A jQuery
        // error also gives 0, so a missing button and a broken page both read as false.
        String jsExistPreviousStep = "try {var n=0;$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";

        runJavascript(jsExistPreviousStep, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsResult) {
                callback.onReceiveValue(javascriptStringToBoolean(jsResult));
            }
        });
    }

    void goToPreviousStep() {

        // Clicks only the first visible previous-step button, since returning false from the each
        // callback stops the loop after that click.
        String jsGoPreviousStep = "try {$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')==='none') {return;}$(this).click();return false;});} catch(err) {return false;}return true;";

        runJavascript(jsGoPreviousStep, null);

    }

    void checkIfPopupExists(final ValueCallback<Boolean> callback) {

        // Returns the number of elements with class Popup. No try block, so a script error leaves
        // the callback with a null result, which maps to false.
        String jsExistPopup = "return document.getElementsByClassName('Popup').length;";

        runJavascript(jsExistPopup, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsResult) {
                callback.onReceiveValue(javascriptStringToBoolean(jsResult));
            }
        });
    }

    void closePopup() {

        // Clicks every visible lightbox overlay, not just the first, to dismiss stacked popups.
        String jsClosePopup = "try {$('.lightbox_overlay:visible').each(function(index) {$(this).click();});} catch(err) { return false;}return true;";

        runJavascript(jsClosePopup, null);

    }

    void checkIfCancelExists(final ValueCallback<Boolean> callback) {

        // Same test as checkIfPreviousStepExists but for cancel-workflow buttons: 1 when a visible
        // one exists, 0 otherwise or on error.
        String jsExistCancelWorkflow = "try {var n=0;$('.button.cancelworkflow').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";

        runJavascript(jsExistCancelWorkflow, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsResult) {
                callback.onReceiveValue(javascriptStringToBoolean(jsResult));
            }
        });
    }

    void cancelWorkflow() {

        // Clicks the first element with both classes, whether or not it is visible. With none, the
        // index gives undefined, the click throws, and the catch returns false.
        String jsDoCancelWorkflow = "try {document.getElementsByClassName('button cancelworkflow')[0].click();} catch(err) {return false;}return true;";

        runJavascript(jsDoCancelWorkflow, null);

    }

    void checkIfContinueLaterExists(final ValueCallback<Boolean> callback) {

        // Counts continue-later buttons without a visibility filter, so a hidden button still
        // gives true.
        String jsExistContinueLater = "return document.getElementsByClassName('button continuelater').length;";

        runJavascript(jsExistContinueLater, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsResult) {
                callback.onReceiveValue(javascriptStringToBoolean(jsResult));
            }
        });
    }

    void continueLater() {

        String jsDoContinueLater = "try {document.getElementsByClassName('button continuelater')[0].click();} catch(err) {return false;}return true;";

        runJavascript(jsDoContinueLater, null);

    }

    void checkIfMobileBackImplemented(final ValueCallback<Boolean> callback) {

        // Walks the object chain one step at a time so a missing level yields false instead of a
        // reference error.
        String jsCheckIfMobileBackImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false";

        runJavascript(jsCheckIfMobileBackImplemented, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsResult) {
                callback.onReceiveValue(javascriptStringToBoolean(jsResult));
            }
        });
    }

    void tryCallMobileBack() {

        // Calls the handler with no guard, so checkIfMobileBackImplemented should report true
        // first.
        String jsTriggerMobileBack = "window.EpicPx.MobileIntegration.onMobileBack()";

        runJavascript(jsTriggerMobileBack, null);

    }

    @Deprecated
    void checkIfLegacyMobileBackImplemented(final ValueCallback<Boolean> callback) {

        // Reads jQuery's internal event table on window to see whether any mobile_back handler is
        // bound.
        String jsCheckIfLegacyMobileBackImplemented = "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return true;}return false;";

        runJavascript(jsCheckIfLegacyMobileBackImplemented, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsResult) {
                callback.onReceiveValue(javascriptStringToBoolean(jsResult));
            }
        });
    }

    @Deprecated
    void tryCallLegacyMobileBack() {

        // Fires the mobile_back event through $afe.jq so that handlers found by the legacy check
        // run.
        String jsTriggerLegacyMobileBack = "$afe.jq(window).trigger(\"mobile_back\");";

        runJavascript(jsTriggerLegacyMobileBack, null);

    }

    //endregion
}
