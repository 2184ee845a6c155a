/*
 * Turns a downloaded image stream into a DecodedBitmap through BitmapUtil.decodeBitmapStream,
 * aiming at a desired size. It can carry the partial result of an earlier pass, so a rerun of the
 * same request decodes the sampled bitmap.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil.DecodedBitmap;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

class ImageResponseProcessor implements IWebResponseProcessor<DecodedBitmap> {

    private static final String MIME_TYPE_IMAGE = "image/*";

    private final Size _desiredSize;
    private DecodedBitmap _partiallyDecodedBitmap;

    /**
     * A null size becomes 0x0, and those zero dimensions are what decodeBitmapStream receives when
     * no target size was requested.
     */
    ImageResponseProcessor(Size desiredSize) {
        if(desiredSize != null) {
            _desiredSize = desiredSize;
        } else {
            _desiredSize = new Size(0,0);
        }
    }

    /**
     * The partial result comes from a first pass that decoded only the bounds and a sample size;
     * it is handed to the decoder on the second pass.
     */
    ImageResponseProcessor(DecodedBitmap partiallyDecodedBitmap, Size desiredSize) {
        this(desiredSize);
        _partiallyDecodedBitmap = partiallyDecodedBitmap;
    }

    public DecodedBitmap getResponse(InputStream inputstream, Map<String, List<String>> headerFields) throws WebServiceFailedException {
        DecodedBitmap decodedBitmap;
        // Any exception during decoding and a null result both surface as a ResponseParsingError
        // WebServiceFailedException, so callers handle a single failure type.
        try {
            BufferedInputStream stream = new BufferedInputStream(inputstream, 1024 * 16);
            decodedBitmap =  BitmapUtil.decodeBitmapStream(stream, _desiredSize.getWidth(), _desiredSize.getHeight(), _partiallyDecodedBitmap);
        } catch(Exception e) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e);
        }

        if(decodedBitmap == null) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, "Image could not be decoded");
        }

        return decodedBitmap;
    }

    public String getMimeType() {
        return MIME_TYPE_IMAGE;
    }

    public void setResponseType(Class<DecodedBitmap> responseType) {
        //not needed; the response type is always DecodedBitmap
    }
}
