package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import d.c.b.x.c_2;

import java.util.List;

public class GetLoginTokenResponse {

    /**
     * Null until the response supplies it; callers of getRedirectURL must handle null.
     */
    @c_2("RedirectURL")
    private String _redirectURL;

    @c_2("IsSSOPost")
    private boolean _isSSOPost;

    @c_2("SSOParams")
    private List<Parameter> _ssoParams;

    @c_2("AllowedHosts")
    private List<String> _allowedHosts;

    @c_2("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    String getRedirectURL() {
        return _redirectURL;
    }

    boolean isSSOPost() {
        return _isSSOPost;
    }

    /**
     * Builds form-encoded POST data from the SSO parameters in list order, percent-encoding names
     * and values and joining pairs with '&'. A null or empty list yields an empty string.
     */
    String getUriEncodedSsoPostData() {
        if (_ssoParams == null || _ssoParams.isEmpty()) {
            return "";
        }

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
