/*
 * Both callbacks pass the source back, so one listener serving several loads can tell which of
 * them finished.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told, on the main thread, how ImageLoader's load of a source ended.
 */
public interface IImageLoaderListener {

    void onImageLoaded(BitmapDrawable image, IImageDataSource imageSource);

    void onImageLoadFailed(IImageDataSource imageSource);
}
