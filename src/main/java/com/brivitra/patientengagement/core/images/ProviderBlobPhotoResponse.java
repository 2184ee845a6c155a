/*
 * Holds a provider photo that Gson deserializes under the ProviderPhoto and ProviderPhotoBase64
 * names, and decodes it into a BitmapDrawable.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

class ProviderBlobPhotoResponse {

    @SerializedName("ProviderPhoto")
    private byte[] _providerPhoto;

    @SerializedName("ProviderPhotoBase64")
    private String _providerPhotoBase64;

    /**
     * The Base64 string wins over the raw byte array when both are present. Returns null when
     * neither is set or the bytes do not decode to a bitmap.
     */
    @Nullable
    BitmapDrawable getProviderImage(Context context) {
        byte[] imageBytes;

        if(!StringUtils.isNullOrWhiteSpace(_providerPhotoBase64)) {
            imageBytes = Base64.decode(_providerPhotoBase64, Base64.DEFAULT);
        } else if(_providerPhoto != null) {
            imageBytes = _providerPhoto;
        } else {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if(bitmap == null) {
            return null;
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
