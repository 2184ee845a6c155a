/*
 * Loads images for display from one of three places: a local drawable, a provider photo fetched as
 * a blob through a web service, or a URL download. Results go to an IImageLoaderListener. The
 * public loadImage validates the source, answers local images directly, then checks an LRU cache
 * keyed by organization plus URL or provider ID. Cache misses go to the private loadImage, which
 * picks the blob or URL path. Successes are cached, and failures add the URL or provider ID to a
 * static invalid set, so later canLoadImage calls reject that source without a request. All state
 * is static, and package-private setters can swap or reset it.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.BitmapUtil.DecodedBitmap;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashSet;

@SuppressWarnings("WeakerAccess")
public class ImageLoader {

    /**
     * Target bounds used only when a provider source is downloaded by URL; other URL images are
     * decoded with a null size.
     */
    private static final Size MAX_PROVIDER_IMAGE_SIZE = new Size(400, 400);
    //storing in KB
    private static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * One eighth of the VM's maximum heap, in KB. For a 256 MB heap that is 262144 KB / 8 = 32768
     * KB of cached bitmaps.
     */
    private static final int CACHE_SIZE = MAX_MEMORY / 8;

    private static URLImageWebServiceAPI sURLWebServiceAPI = URLImageWebServiceAPI.getApi();
    private static IBlobImageWebServiceAPI sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();

    private static LruCache<String, BitmapDrawable> sCache = createCache();
    /**
     * Both invalid sets only grow; entries leave only when resetDependenciesToDefaults or a setter
     * replaces the set, so a failed URL or provider ID is not requested again until then.
     */
    private static HashSet<String> sInvalidURLs = new HashSet<>();
    private static HashSet<String> sInvalidProviderIDs = new HashSet<>();

    public static boolean canLoadImage(IImageDataSource imageSource) {
        return canLoadImage(imageSource, null);
    }

    /**
     * Blob-backed provider images get the key "ORG|<org>|Provider|<id>", for example
     * "ORG|A|Provider|17". Every other source is keyed by its URL, with the "ORG|<org>|" prefix
     * added when an organization is known. Returns null when the URL is blank, or, for a blob
     * provider, when the provider ID or organization is blank.
     */
    @Nullable
    static String getCacheKey(ICacheableImageDataSource imageSource) {
        // Starts from the current session's organization identifier, or null when there is no
        // context or organization.
        String orgID = (ContextProvider.get().getContext() != null &&
                ContextProvider.get().getContext().getOrganization() != null)? ContextProvider.get().getContext().getOrganization().getIdentifier() : null;

        if(imageSource instanceof IProviderImageDataSource) {
            IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource) imageSource;
            if (providerImageDataSource.hasImageOnBlob()) {
                if(StringUtils.isNullOrWhiteSpace(providerImageDataSource.getProviderID())) {
                    return null;
                }

                // An external organization replaces the session organization in the key, so the
                // same provider ID under different organizations maps to different entries.
                if(providerImageDataSource.getOrganization() != null && providerImageDataSource.getOrganization().isExternal()) {
                    orgID = providerImageDataSource.getOrganization().getOrganizationID();
                }

                if(StringUtils.isNullOrWhiteSpace(orgID)) {
                    return null;
                }
                return getCacheKeyPrefixForOrganizationID(orgID) + "Provider|" + providerImageDataSource.getProviderID();
            }
        }

        if(StringUtils.isNullOrWhiteSpace(imageSource.getImageURL())) {
            return null;
        }

        // With no organization known, the bare URL is the whole key.
        if(StringUtils.isNullOrWhiteSpace(orgID)) {
            return imageSource.getImageURL();
        }

        return getCacheKeyPrefixForOrganizationID(orgID) + imageSource.getImageURL();
    }

    /**
     * Each entry counts its bitmap's size in KB, rounded up, against the KB budget of CACHE_SIZE.
     */
    private static LruCache<String, BitmapDrawable> createCache() {
        return new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // A 100x100 bitmap at 4 bytes per pixel is 40000 bytes and counts as (40000 +
                // 1023) / 1024 = 40 KB.
                return (value.getBitmap().getByteCount() + 1023) / 1024;
            }
        };
    }

    private static String getCacheKeyPrefixForOrganizationID(String orgID) {
        return "ORG|" + orgID + "|";
    }

    /**
     * Checks in order. A local source is valid only if it holds an image. A cacheable source must
     * produce a key. A blob-backed provider needs a patient context whose organization offers
     * PROVIDER_PHOTOS, plus a non-blank provider ID not already marked invalid; its URL is never
     * checked. Every other source needs a non-blank, well-formed URL not already marked invalid.
     */
    private static boolean isValidImageSource(IImageDataSource imageSource, PatientContext patientContext) {
        if(imageSource instanceof LocalImageDataSource) {
            return ((LocalImageDataSource)imageSource).getLocalImage() != null;
        }

        if(imageSource instanceof ICacheableImageDataSource) {
            ICacheableImageDataSource cacheableImageDataSource = (ICacheableImageDataSource) imageSource;
            if(StringUtils.isNullOrWhiteSpace(getCacheKey(cacheableImageDataSource))) {
                return false;
            }
        }

        if(imageSource instanceof IProviderImageDataSource) {
            IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource) imageSource;
            if(providerImageDataSource.hasImageOnBlob()) {
                if(patientContext == null || patientContext.getOrganization() == null || !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS)) {
                    return false;
                }

                return !(StringUtils.isNullOrWhiteSpace(providerImageDataSource.getProviderID()) ||
                    sInvalidProviderIDs.contains(providerImageDataSource.getProviderID()));
            }
        }

        return !(StringUtils.isNullOrWhiteSpace(imageSource.getImageURL()) || !URLUtil.isValidUrl(imageSource.getImageURL())) &&
                !sInvalidURLs.contains(imageSource.getImageURL());
    }

    public static void loadImage(Context context, final IImageDataSource imageSource, final IImageLoaderListener listener) {
        loadImage(context, imageSource, listener, null);
    }

    /**
     * Passes the provider ID, the source organization's ID and external flag, and the encryption
     * flag. A null response, a photo that does not decode, or a service error all become
     * onFailure.
     */
    private static void loadProviderBlobImage(final Context context, final IProviderImageDataSource imageSource, PatientContext patientContext, final ILoadingListener listener) {
        sBlobWebServiceAPI.getProviderBlobPhoto(patientContext,
                imageSource.getProviderID(),
                imageSource.getOrganization() == null ? null : imageSource.getOrganization().getOrganizationID(),
                imageSource.getOrganization() != null && imageSource.getOrganization().isExternal(),
                imageSource.isProviderIdEncrypted())
                .setCompleteListener(new OnWebServiceCompleteListener<ProviderBlobPhotoResponse>() {
                    @Override
                    public void onWebServiceComplete(ProviderBlobPhotoResponse response) {
                        if(response != null ) {
                            BitmapDrawable drawable = response.getProviderImage(context);
                            if(drawable != null) {
                                listener.onSuccess(drawable);
                            } else {
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                listener.onFailure();
            }
        }).run();
    }

    private static void loadURLImage(final Context context, final IImageDataSource imageSource, final ILoadingListener listener) {
        // Provider sources served by URL are downsampled toward 400x400; other images get no
        // target size.
        final Size desiredSize = (imageSource instanceof IProviderImageDataSource) ? MAX_PROVIDER_IMAGE_SIZE : null;
        final WebService imageService = sURLWebServiceAPI.getURLPhoto(imageSource.getImageURL(), desiredSize);
        imageService.setCompleteListener(new OnWebServiceCompleteListener<DecodedBitmap>() {
            @Override
            public void onWebServiceComplete(DecodedBitmap response) {
                if (response == null) {
                    listener.onFailure();
                } else if (response.hasBitmap()) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), response.getBitmap());
                    listener.onSuccess(drawable);
                } else if (response.hasSampleSize()) {
                    // Only the bounds were decoded; run the request again to decode the sampled bitmap
                    imageService.setResponseProcessor(new ImageResponseProcessor(response, desiredSize));
                    // The complete listener is replaced before the rerun, so the second response
                    // lands here. Anything without a bitmap counts as failure instead of
                    // triggering another pass.
                    imageService.setCompleteListener(new OnWebServiceCompleteListener<DecodedBitmap>() {
                        @Override
                        public void onWebServiceComplete(DecodedBitmap response) {
                            if(response != null && response.hasBitmap()) {
                                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), response.getBitmap());
                                listener.onSuccess(drawable);
                            } else {
                                listener.onFailure();
                            }
                        }
                    });
                    imageService.run();
                } else {
                    // A response with neither a bitmap nor a sample size counts as failure.
                    listener.onFailure();
                }
            }
        });

        imageService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                listener.onFailure();
            }
        });

        imageService.run();
    }

    /**
     * Restores the default web service APIs and swaps in a new cache and empty invalid sets,
     * discarding every cached image and failure record.
     */
    static void resetDependenciesToDefaults() {
        sURLWebServiceAPI = URLImageWebServiceAPI.getApi();
        sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();

        sCache = createCache();
        sInvalidURLs = new HashSet<>();
        sInvalidProviderIDs = new HashSet<>();
    }

    /**
     * Each of these package-private setters replaces one static dependency, which stays in effect
     * until replaced again or reset.
     */
    static void setBlobServiceAPI(IBlobImageWebServiceAPI api) { sBlobWebServiceAPI = api; }

    static void setCache(LruCache<String, BitmapDrawable> cache) { sCache = cache; }

    static void setInvalidProvidersSet(HashSet<String> set) { sInvalidProviderIDs = set; }

    static void setInvalidURLSet(HashSet<String> set) { sInvalidURLs = set; }

    static void setURLServiceAPI(URLImageWebServiceAPI api) { sURLWebServiceAPI = api; }

    /**
     * A null patientContext makes every blob-backed provider source invalid, because that path
     * requires a context whose organization offers provider photos.
     */
    public static boolean canLoadImage(IImageDataSource imageSource, PatientContext patientContext) {
        return isValidImageSource(imageSource, patientContext);
    }

    /**
     * Invalid sources and cache hits are answered before this method returns. Only cache misses
     * start a network request, whose result arrives through the wrapping listener.
     */
    public static void loadImage(Context context, final IImageDataSource imageSource, final IImageLoaderListener listener, PatientContext patientContext) {
        if(!canLoadImage(imageSource, patientContext)) {
            listener.onImageLoadFailed(imageSource);
            return;
        }

        if(imageSource instanceof LocalImageDataSource) {
            listener.onImageLoaded(((LocalImageDataSource)imageSource).getLocalImage(), imageSource);
            return;
        }

        if(imageSource instanceof ICacheableImageDataSource) {
            ICacheableImageDataSource cacheableImageDataSource = (ICacheableImageDataSource) imageSource;
            String cacheKey = getCacheKey(cacheableImageDataSource);
            if(!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                BitmapDrawable drawable = sCache.get(cacheKey);
                if (drawable != null) {
                    listener.onImageLoaded(drawable, imageSource);
                    return;
                }
            }
        }

        // Wraps the caller's listener so the cache or the invalid sets are updated before the
        // outcome is forwarded.
        loadImage(context,
                imageSource,
                new ILoadingListener() {

                    @Override
                    public void onFailure() {
                        // The failure is recorded under the same identifier that
                        // isValidImageSource checks for the path taken: the provider ID for blob
                        // sources, the URL otherwise. That makes the source fail validation from
                        // then on.
                        if(imageSource instanceof IProviderImageDataSource &&
                                ((IProviderImageDataSource) imageSource).hasImageOnBlob()) {
                            sInvalidProviderIDs.add(((IProviderImageDataSource) imageSource).getProviderID());
                        } else {
                            sInvalidURLs.add(imageSource.getImageURL());
                        }

                        listener.onImageLoadFailed(imageSource);
                    }

                    @Override
                    public void onSuccess(BitmapDrawable image) {
                        if (imageSource instanceof ICacheableImageDataSource) {
                            // The key is computed again when the response arrives, from the
                            // session context at that moment, so an organization switch during the
                            // request changes the key the image is stored under.
                            String cacheKey = getCacheKey((ICacheableImageDataSource)imageSource);
                            if(!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                                sCache.put(cacheKey, image);
                            }
                        }

                        listener.onImageLoaded(image, imageSource);
                    }

                },
                patientContext);
    }

    /**
     * A blob-backed provider source needs a patient context for its request and fails at once
     * without one. Every other source, including a provider without a blob image, is downloaded by
     * URL.
     */
    private static void loadImage(Context context, final IImageDataSource imageSource, final ILoadingListener listener, PatientContext patientContext) {
        if(imageSource instanceof IProviderImageDataSource &&
                ((IProviderImageDataSource) imageSource).hasImageOnBlob()) {
            IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource) imageSource;
            if(patientContext != null) {
                loadProviderBlobImage(context, providerImageDataSource, patientContext, listener);
            } else {
                listener.onFailure();
            }
        } else {
            loadURLImage(context, imageSource, listener);
        }
    }

    /**
     * Internal result callback shared by the blob and URL paths, so the public loadImage can cache
     * images or record failures before notifying the caller.
     */
    private interface ILoadingListener {

        void onSuccess(BitmapDrawable image);

        void onFailure();

    }

}
