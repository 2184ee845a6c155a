package com.brivitra.patientengagement.core.mychartweb;

import d.c.b.x.c_2;

import java.util.ArrayList;
import java.util.List;

public class GetMyChartUrlResponse {

    /**
     * These fields start non-null, so callers get an empty list, an empty URL and false when
     * nothing else sets them.
     */
    @c_2("AllowedHosts")
    private final List<String> _allowedHosts = new ArrayList<>();
    @c_2("RedirectURL")
    private String _redirectURL = "";
    @c_2("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    public List<String> getAllowedHosts() { return _allowedHosts; }
    public String getRedirectURL() { return _redirectURL; }
    public boolean shouldLaunchOutsideApp() { return _launchOutsideApp; }
}
