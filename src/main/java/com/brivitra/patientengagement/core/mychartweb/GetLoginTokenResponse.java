/*
 * Holds a login-token reply filled by Gson from the JSON keys named in its annotations.
 * getUriEncodedSsoPostData turns the SSO parameter list into a form-encoded body.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLoginTokenResponse {

    @SerializedName("RedirectURL")
    private String _redirectURL;

    @SerializedName("IsSSOPost")
    private boolean _isSSOPost;

    @SerializedName("SSOParams")
    private List<Parameter> _ssoParams;

    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;

    /**
     * Gson builds this class with its no-argument constructor, so a reply without LaunchOutsideApp
     * leaves false.
     */
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    String getRedirectURL() {
        return _redirectURL;
    }

    boolean isSSOPost() {
        return _isSSOPost;
    }

    String getUriEncodedSsoPostData() {
        if (_ssoParams == null || _ssoParams.isEmpty()) {
            return "";
        }

        // Each name and value is percent-encoded and joined in list order, e.g. (user, "a b") then
        // (t, "1") gives user=a%20b&t=1, with no leading "?".
        Uri.Builder postDataBuilder = new Uri.Builder();
        for (Parameter ssoParam : _ssoParams) {
            postDataBuilder.appendQueryParameter(ssoParam.getName(), ssoParam.getValue());
        }

        return postDataBuilder.build().getEncodedQuery();
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public boolean shouldLaunchOutsideApp() { return _launchOutsideApp; }

}
