/*
 * Hosts a WebView that loads the URL given at creation; the URL travels in the fragment arguments,
 * so the page loads again when the fragment is recreated.
 */
package com.brivitra.patientengagement.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.WebUrl;

/**
 * Shows a web page inside the app.
 */
public class WebViewHostFragment extends Fragment {

    private static final String KEY_WEB_URL = "WebViewHostFragment$WebUrl";

    public static WebViewHostFragment newInstance(WebUrl webUrl) {
        WebViewHostFragment fragment = new WebViewHostFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable, so WebUrl must implement Serializable; the key is private
        // to this class.
        args.putSerializable(KEY_WEB_URL, webUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Links followed on the page open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws if the fragment was built without newInstance, since no URL
        // would exist.
        webView.loadUrl(((WebUrl) requireArguments().getSerializable(KEY_WEB_URL)).getUri().toString());
        return webView;
    }
}
