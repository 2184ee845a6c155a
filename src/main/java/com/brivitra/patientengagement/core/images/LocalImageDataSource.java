/*
 * Wraps a drawable already in memory as an image source; callers take it from getLocalImage rather
 * than from a URL.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image that is already in memory; it has no URL and is never cached.
 */
public class LocalImageDataSource implements IImageDataSource {

    private final BitmapDrawable _localImage;

    public LocalImageDataSource(BitmapDrawable localImage) {
        _localImage = localImage;
    }

    public BitmapDrawable getLocalImage() {
        return _localImage;
    }

    @Override
    public String getImageURL() {
        // Always null, as there is no address to fetch from.
        return null;
    }
}
