/*
 * Adapts WebView browser-chrome events for the hosting fragment. Window closes and error-looking
 * page titles go to the fragment's manager. Fullscreen video is shown as an extra full-window
 * view. File uploads run in stages: onShowFileChooser stores the page's callback and accepted
 * types, the fragment asks getUploadIntent for an intent for the chosen source, and onFileReceived
 * or cancelUpload answers the page and clears the stored state.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Set;

class MyChartWebChromeClient extends WebChromeClient {

    /**
     * Source of the activity, context, fragment manager and _manager used by every handler below.
     */
    private MyChartWebViewFragment _myChartWebViewFragment;


    MyChartWebChromeClient(MyChartWebViewFragment myChartWebViewFragment){
        _myChartWebViewFragment = myChartWebViewFragment;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        // Lets the manager decide how to close the fragment when page script closes the window.
        _myChartWebViewFragment._manager.onMyChartRequestsClose(_myChartWebViewFragment);

    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

        // Handling the event and cancelling the result answers the beforeunload prompt without
        // showing any dialog.
        result.cancel();
        return true;

    }


    @Override
    public void onReceivedTitle(WebView window, String title) {
        super.onReceivedTitle(window, title);

        // Matches a title with a standalone 4xx or 5xx number: "404 Not Found" and "Error 503"
        // match, while "Room 1404" and "45000" do not because a digit touches the code.
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
            _myChartWebViewFragment._manager.onHttpError(_myChartWebViewFragment);
        }
    }

    private View _fullscreenView;
    private CustomViewCallback _callback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // Detaches a view left by an earlier call so the same view is never added twice.
        if (_fullscreenView != null) {
            ((ViewGroup)_fullscreenView.getParent()).removeView(_fullscreenView);
        }


        // Without an activity there is no window to host the view. The callback and view are then
        // not stored.
        if (_myChartWebViewFragment.getActivity() == null) {
            return;
        }

        _callback = callback;
        _fullscreenView = view;

        // Hides the status bar, then lays the view over the whole content area, centred and
        // filling both dimensions.
        _myChartWebViewFragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        _myChartWebViewFragment.getActivity().getWindow().addContentView(_fullscreenView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // New bitmaps start fully transparent, so a blank 50 by 50 poster is shown instead of the
        // default image.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onHideCustomView() {
        if (_fullscreenView != null) {

            if (_myChartWebViewFragment.getActivity() == null) {
                return;
            }
            // The flag is cleared and the view removed before notifying WebView. The callback is
            // nulled so it fires at most once per shown view.
            _myChartWebViewFragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((ViewGroup) _fullscreenView.getParent()).removeView(_fullscreenView);
            _fullscreenView = null;

            if (_callback != null) {
                _callback.onCustomViewHidden();
                _callback = null;
            }
        }
    }


    /**
     * Upload state shared between onShowFileChooser, getUploadIntent, onFileReceived and
     * cancelUpload. It is set by the first and cleared once the page has been answered.
     */
    private ValueCallback<Uri[]> _uploadFilePathCallback;
    private String[] _requestedFileTypes;
    private Uri _tempImageUri;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        Context context = _myChartWebViewFragment.getContext();
        // Returning false tells WebView the chooser was not handled, so the stored callback is
        // never used.
        if (context == null || _myChartWebViewFragment.getFragmentManager() == null) {
            return false;
        }

        _uploadFilePathCallback = filePathCallback;
        _requestedFileTypes = fileChooserParams.getAcceptTypes();

        // With no accept types the request is refused and the callback dropped, so no later stage
        // answers it.
        if (_requestedFileTypes == null) {
            _uploadFilePathCallback = null;
            return false;
        }

        IWebUploadComponentAPI uploadManager = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WebUploadBridging, IWebUploadComponentAPI.class);
        // When the upload component handles capture, it receives the page's callback. This client
        // keeps a reference too, and a later cancelUpload or onFileReceived would still answer
        // through it.
        if (uploadManager != null && uploadManager.handleCapture(_myChartWebViewFragment.getActivity(), _uploadFilePathCallback, _requestedFileTypes))
            return true;
        Set<FileChooserType> fileChooserTypes = FileUtil.fileChooserTypesForAllowedMIMETypes(_requestedFileTypes);
        // Shows the fragment's source picker limited to sources that fit the accepted MIME types.
        // Returning true obliges the page's callback to be answered later.
        FileUtil.getFileChooserTypeSelectionForFragment(_myChartWebViewFragment, fileChooserTypes);

        return true;
    }

    /**
     * Answers the page with an empty array so it can start a new upload, then forgets the callback
     * and types.
     */
    void cancelUpload() {
        if (_uploadFilePathCallback != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[]{});
            _uploadFilePathCallback = null;
        }

        _requestedFileTypes = null;
    }

    Intent getUploadIntent(FileChooserType type) {

        Context context = _myChartWebViewFragment.getContext();
        if (context == null) return null;

        switch (type) {
            case ImageTaker:
                // The camera result is expected at this temp URI. If the file can't be made, the
                // page is answered with nothing and no intent is returned.
                _tempImageUri = FileUtil.makeTempImageFile(context);
                if (_tempImageUri == null) {
                    cancelUpload();
                    return null;
                } else {
                    return FileUtil.getImageTakerIntent(context, _tempImageUri);
                }
            case ImageChooser:
                // Chooser intents reuse the accept types saved in onShowFileChooser, so this must
                // follow that call.
                return FileUtil.getImageChooserIntent(_requestedFileTypes);
            case VideoTaker:
                return FileUtil.getVideoTakerIntent();
            case VideoChooser:
                return FileUtil.getVideoChooserIntent(_requestedFileTypes);
            case FileChooser:
                return FileUtil.getFileChooserIntent();
            default:
                return null;
        }

    }

    void onFileReceived(FileChooserType fileChooserType, Intent result) {

        // A result without a pending request, e.g. after cancelUpload, only shows an error toast.
        if (_uploadFilePathCallback == null) {
            Toast.makeText(_myChartWebViewFragment.getContext(), R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri resultUri = null;
        // A photo is read from the temp URI set in getUploadIntent and ignores the result intent.
        // Other sources use the intent's data URI, and a null intent gives an empty answer.
        if (fileChooserType == FileChooserType.ImageTaker) {
            resultUri =_tempImageUri;
        } else if (result != null) {
            resultUri = result.getData();
        }

        if (resultUri != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[]{resultUri});
        } else {
            _uploadFilePathCallback.onReceiveValue(new Uri[]{});
        }
        // Clearing here ensures the page's callback is answered once per request.
        _uploadFilePathCallback = null;
        _requestedFileTypes = null;

    }

}
