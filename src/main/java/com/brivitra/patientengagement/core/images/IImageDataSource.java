package com.brivitra.patientengagement.core.images;

/**
 * Where an image comes from; ImageLoader loads it.
 */
public interface IImageDataSource {

    /**
     * @return The image's address, or null when it has none.
     */
    String getImageURL();
}
