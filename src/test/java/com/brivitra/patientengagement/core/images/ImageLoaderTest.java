/*
 * Drives ImageLoader end to end against a local portal server started for each test. The session
 * from session.json is installed both as the global UserContext and as the PatientContext passed
 * to loads. A shared listener appends each outcome to results, a Bitmap on success or the string
 * "failed", and load() waits for that entry, so tests read outcomes in order. The tests cover
 * where images come from, how cache keys and load permission are chosen, the two-pass sampled
 * decode, and how failed sources are remembered.
 */
package com.brivitra.patientengagement.core.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.LruCache;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil.DecodedBitmap;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageLoader against the portal server stand-in, which serves the images and provider photos.
 * Native graphics: the default (legacy) BitmapFactory makes a bitmap of any bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /** A provider's photo, on the blob or at a URL, of the current or another organization. */
    static class Provider implements IProviderImageDataSource {
        final String id;
        final String url;
        final PEOrganizationInfo org;

        Provider(String id, String url, PEOrganizationInfo org) {
            this.id = id;
            this.url = url;
            this.org = org;
        }

        /**
         * A null URL makes this a blob photo, fetched by provider ID instead.
         */
        public boolean hasImageOnBlob() { return url == null; }
        public String getProviderID() { return id; }
        public PEOrganizationInfo getOrganization() { return org; }
        public boolean isProviderIdEncrypted() { return false; }
        public String getImageURL() { return url; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Outcomes in arrival order. Each check removes what it reads, so later checks see only new
     * entries.
     */
    private final List<Object> results = new ArrayList<>();
    private final IImageLoaderListener listener = new IImageLoaderListener() {
        public void onImageLoaded(BitmapDrawable image, IImageDataSource source) { results.add(image.getBitmap()); }
        public void onImageLoadFailed(IImageDataSource source) { results.add("failed"); }
    };
    private PortalServer server;
    private PatientContext patient;
    /**
     * Counts requests for the large image, so the tests can tell one decode pass from two.
     */
    private int largeImageRequests;

    @Before
    public void signIn() throws Exception {
        server = PortalServer.start();
        server.handle("/images/provider-large.png", ex -> {
            largeImageRequests++;
            PortalServer.send(ex, 200, "image/png", server.data("images/provider-large.png"));
        });
        String session = server.text("session.json");
        // Cache keys take their organization from this global context (they change once it is
        // cleared); the patient context is handed to the load calls that need it.
        ContextProvider.get().setContext(new Gson().fromJson(session, UserContext.class));
        patient = new Gson().fromJson(session, PatientContext.class);
        ImageLoader.resetDependenciesToDefaults();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the context keeps one test's session from reaching the next test.
        ContextProvider.get().setContext(null);
    }

    @Test
    public void loadsUrlBlobAndLocalImagesAndServesCachedOnesWithoutServer() throws Exception {
        // A lambda that returns the URL is enough for a cacheable source.
        ICacheableImageDataSource clinic = () -> server.getUrl() + "images/clinic.png";
        assertBitmap(48, 32, load(clinic, null));
        assertBitmap(24, 24, load(new Provider("P9", null, null), patient));  // base64 photo
        assertBitmap(16, 16, load(new Provider("P7", null, null), patient));  // photo as bytes
        // each image counts its kilobytes against the cache's budget: 6 + 3 (2.25 rounded up) + 1
        Field cache = ImageLoader.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        assertEquals(10, ((LruCache<?, ?>) cache.get(null)).size());

        Bitmap local = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // A local image comes back through the listener before loadImage returns, as the very same
        // Bitmap, with no wait.
        ImageLoader.loadImage(context, new LocalImageDataSource(new BitmapDrawable(context.getResources(), local)), listener);
        assertSame(local, results.remove(0));

        server.stop();
        // With the server stopped, the clinic image can only come from the cache, and it too
        // arrives before loadImage returns.
        ImageLoader.loadImage(context, clinic, listener);
        assertBitmap(48, 32, results.remove(0));
    }

    @Test
    public void validityAndCacheKeyRules() {
        Provider blob = new Provider("P9", null, null);
        // A blob photo's key joins the session organization and the provider ID.
        assertEquals("ORG|PELROVEL-MAIN|Provider|P9", ImageLoader.getCacheKey(blob));
        PEOrganizationInfo external = new Gson().fromJson("{\"OrganizationID\":\"EXT1\",\"IsExternal\":true}", PEOrganizationInfo.class);
        // An organization on the provider replaces the session's in a blob key.
        assertEquals("ORG|EXT1|Provider|P9", ImageLoader.getCacheKey(new Provider("P9", null, external)));
        // A URL photo is keyed by the session organization and the URL, whatever organization the
        // provider has.
        assertEquals("ORG|PELROVEL-MAIN|http://x.test/a.png", ImageLoader.getCacheKey(new Provider("P9", "http://x.test/a.png", external)));
        // A blank ID or a blank URL gives no key.
        assertNull(ImageLoader.getCacheKey(new Provider(" ", null, null)));
        assertNull(ImageLoader.getCacheKey(() -> " "));

        // A blob photo needs a patient context whose organization's features allow photos. An
        // unparsable URL or a local source with no drawable can't load either.
        assertTrue(ImageLoader.canLoadImage(blob, patient));
        assertFalse(ImageLoader.canLoadImage(blob));
        PatientContext withoutPhotos = new Gson().fromJson("{\"organization\":{\"features\":[]}}", PatientContext.class);
        assertFalse(ImageLoader.canLoadImage(blob, withoutPhotos));
        assertFalse(ImageLoader.canLoadImage(() -> "not a url"));
        assertFalse(ImageLoader.canLoadImage(new LocalImageDataSource(null)));

        ContextProvider.get().setContext(null);
        // Without a session, a URL's key is the bare URL.
        assertEquals("http://x.test/a.png", ImageLoader.getCacheKey(() -> "http://x.test/a.png"));
        // A blob photo needs an organization for its key, so it cannot load without one.
        assertNull(ImageLoader.getCacheKey(blob));
        assertFalse(ImageLoader.canLoadImage(blob, patient));
        // A provider with its own organization still gets a key, so it stays loadable.
        assertTrue(ImageLoader.canLoadImage(new Provider("P9", null, external), patient));
    }

    @Test
    public void providerUrlImageIsDecodedInTwoPassesToSampledSize() throws Exception {
        // The 1000x800 image wanted at 400x400 comes back halved to 500x400, still no smaller than
        // the target either way. It takes two requests, one for each pass.
        assertBitmap(500, 400, load(new Provider("P5", server.getUrl() + "images/provider-large.png", null), null));
        assertEquals(2, largeImageRequests);
        // Without a desired size the full image is decoded in one pass.
        assertBitmap(1000, 800, load(() -> server.getUrl() + "images/provider-large.png", null));
        assertEquals(3, largeImageRequests);

        // A first call with no earlier result only measures: it returns no bitmap, just a sample
        // size, which the second call reuses.
        DecodedBitmap first = BitmapUtil.decodeBitmapStream(data("images/provider-large.png"), 400, 400, null);
        assertFalse(first.hasBitmap());
        assertTrue(first.hasSampleSize());
        assertBitmap(500, 400, BitmapUtil.decodeBitmapStream(data("images/provider-large.png"), 400, 400, first).getBitmap());
        // An image no larger than wanted comes back from the first pass.
        assertBitmap(48, 32, BitmapUtil.decodeBitmapStream(data("images/clinic.png"), 400, 400, null).getBitmap());
        // Bytes that aren't an image give no result at all.
        assertNull(BitmapUtil.decodeBitmapStream(data("session.json"), 400, 400, null));
    }

    @Test
    public void failedSourcesAreRememberedAndRefused() throws Exception {
        // Three kinds of failure: a missing file, a reply that isn't an image, and an unknown
        // provider.
        ICacheableImageDataSource missing = () -> server.getUrl() + "images/missing.png";
        ICacheableImageDataSource notImage = () -> server.getUrl() + "session.json";
        Provider unknown = new Provider("P404", null, null);
        for (IImageDataSource source : new IImageDataSource[] {missing, notImage, unknown}) {
            assertTrue(ImageLoader.canLoadImage(source, patient));
            assertEquals("failed", load(source, patient));
            assertFalse(ImageLoader.canLoadImage(source, patient));
            // A refused source reports failure before loadImage returns, with no wait.
            ImageLoader.loadImage(context, source, listener, patient);
            assertEquals("failed", results.remove(0));
        }
        // Only the failed ones are refused.
        assertTrue(ImageLoader.canLoadImage(new Provider("P9", null, null), patient));
    }

    private Object load(IImageDataSource source, PatientContext patientContext) throws InterruptedException {
        ImageLoader.loadImage(context, source, listener, patientContext);
        // Up to 250 x 20 ms, about 5 seconds. Each round idles the main looper so queued callbacks
        // run, and if nothing arrives, remove(0) throws.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    private InputStream data(String name) {
        // A fresh stream over the file's bytes, so every decode pass reads from the start.
        return new java.io.BufferedInputStream(new ByteArrayInputStream(server.data(name)));
    }

    private static void assertBitmap(int width, int height, Object bitmap) {
        // Compares "WxH" strings, so a failure shows both sizes; a non-Bitmap result such as
        // "failed" throws ClassCastException.
        assertEquals(width + "x" + height, ((Bitmap) bitmap).getWidth() + "x" + ((Bitmap) bitmap).getHeight());
    }
}
