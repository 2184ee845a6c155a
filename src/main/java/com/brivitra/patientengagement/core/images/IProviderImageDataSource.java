/*
 * Adds what a blob photo request needs to a cacheable image source: the provider ID, its
 * organization and an encryption flag.
 */
package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

/**
 * A provider's photo: from the provider blob service when it is on the blob, else from its URL.
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {

    boolean hasImageOnBlob();

    /**
     * Returned as stored; isProviderIdEncrypted says whether it is in encrypted form.
     */
    String getProviderID();

    /**
     * @return The provider's organization, or null for the current one.
     */
    PEOrganizationInfo getOrganization();

    boolean isProviderIdEncrypted();
}
