/*
 * Decodes image streams at a reduced size in up to two passes. A first pass reads only the bounds
 * and picks a power-of-two sample size; the caller then decodes a fresh stream, passing that
 * result back in. Small images, or calls without a size, decode in one pass.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * How far a stream is kept for decoding again after its bounds are read.
     */
    private static final int BOUNDS_MARK_LIMIT = 1024 * 64;

    /**
     * Decodes an image stream. With a desired size and no partial result, the first pass reads
     * the bounds: when the image can be sampled down (by a power of two, staying at least the
     * desired size) or the stream cannot be read again, only the sample size is returned and the
     * caller decodes a fresh stream with it as the partial result. Otherwise the bitmap comes back
     * at once. Returns null when the stream is not an image.
     */
    public static DecodedBitmap decodeBitmapStream(InputStream stream, int width, int height, DecodedBitmap partiallyDecodedBitmap) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (partiallyDecodedBitmap != null) {
            options.inSampleSize = partiallyDecodedBitmap._sampleSize;
        } else if (width > 0 && height > 0) {
            // Marks so the stream can rewind after the bounds pass when no shrinking is needed; if
            // the bounds took more than 64 KB, or marking is unsupported, the reset below fails.
            stream.mark(BOUNDS_MARK_LIMIT);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = getSampleSize(options, width, height);
            if (sampleSize > 1) {
                return new DecodedBitmap(null, sampleSize);
            }
            try {
                stream.reset();
            } catch (IOException e) {
                // Sample size 1 here tells the caller to reopen the stream and decode at full
                // size.
                return new DecodedBitmap(null, sampleSize);
            }
            options.inJustDecodeBounds = false;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        // A sample size of 0 marks a finished result, so hasSampleSize is false.
        return bitmap == null ? null : new DecodedBitmap(bitmap, 0);
    }

    /**
     * The largest power of two that the image's bounds can be divided by while staying at least the
     * desired size.
     */
    public static int getSampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sampleSize = 1;
        // Example: a 4000x3000 image wanted at 1000x700 goes 1, 2, 4; at 8 the width 500 falls
        // below 1000, so 4 is returned.
        while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * A decoded bitmap, or only the sample size to decode it with.
     */
    public static class DecodedBitmap {

        private final Bitmap _bitmap;
        /**
         * Zero when the bitmap is present; 1 or more when only the sample size is known.
         */
        private final int _sampleSize;

        DecodedBitmap(Bitmap bitmap, int sampleSize) {
            _bitmap = bitmap;
            _sampleSize = sampleSize;
        }

        public boolean hasBitmap() {
            return _bitmap != null;
        }

        public Bitmap getBitmap() {
            return _bitmap;
        }

        public boolean hasSampleSize() {
            return _sampleSize > 0;
        }
    }
}
