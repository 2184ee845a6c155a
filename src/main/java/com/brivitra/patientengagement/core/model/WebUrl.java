/*
 * Holds a server-given address with its allowed hosts, filled by Gson, and answers whether the
 * address is an absolute http(s) URL and whether its host is one of those allowed.
 */
package com.brivitra.patientengagement.core.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A web address from the server, with the hosts that may be shown inside the app.
 */
public class WebUrl implements Serializable {

    @SerializedName("Url")
    private String _url;

    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;

    /**
     * Only absolute http(s) addresses are valid.
     */
    public boolean hasValidUrl() {
        // Checked first because Uri.parse does not accept null.
        if (_url == null) {
            return false;
        }
        Uri uri = getUri();
        // The scheme match ignores case; a relative path such as "/a" has no scheme or host and
        // fails, and a mail link fails on its scheme.
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && uri.getHost() != null;
    }

    public boolean isHostInAllowedList() {
        return hasValidUrl() && isHostAllowed(getUri(), _allowedHosts);
    }

    /** Whether the address's host is one of the allowed hosts, whatever its case. */
    public static boolean isHostAllowed(Uri uri, List<String> allowedHosts) {
        // No list means no host is allowed, so isHostInAllowedList is then false.
        if (allowedHosts == null) {
            return false;
        }
        for (String host : allowedHosts) {
            // A URI with no host passes null, which equalsIgnoreCase never matches.
            if (host.equalsIgnoreCase(uri.getHost())) {
                return true;
            }
        }
        return false;
    }

    public Uri getUri() {
        return Uri.parse(_url);
    }
}
