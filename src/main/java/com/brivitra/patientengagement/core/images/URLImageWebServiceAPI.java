/*
 * A shared singleton that builds requests for an image at a URL; ImageResponseProcessor handles
 * the response and yields a DecodedBitmap sampled toward the desired size.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil.DecodedBitmap;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * Fetches an image from its URL and decodes it toward a desired size.
 */
public class URLImageWebServiceAPI {

    private static final URLImageWebServiceAPI sApi = new URLImageWebServiceAPI();

    public static URLImageWebServiceAPI getApi() {
        return sApi;
    }

    /**
     * @param desiredSize The size to sample the image down to, or null for the full image.
     */
    public WebService<DecodedBitmap> getURLPhoto(String url, Size desiredSize) {
        // Built from the URL alone, with no patient context; the request is returned unstarted for
        // the caller to run.
        return new WebService<>(url, DecodedBitmap.class).setResponseProcessor(new ImageResponseProcessor(desiredSize));
    }
}
