/*
 * Holds a URL reply filled by Gson, where the field initializers act as fallbacks when a key is
 * absent.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetMyChartUrlResponse {

    @SerializedName("AllowedHosts")
    private final List<String> _allowedHosts = new ArrayList<>();
    @SerializedName("RedirectURL")
    private String _redirectURL = "";
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    public List<String> getAllowedHosts() { return _allowedHosts; }
    public String getRedirectURL() { return _redirectURL; }
    public boolean shouldLaunchOutsideApp() { return _launchOutsideApp; }
}
