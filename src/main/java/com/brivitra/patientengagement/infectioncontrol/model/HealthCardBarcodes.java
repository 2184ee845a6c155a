/*
 * Holds barcode images for vaccine and test-result health cards as encoded image bytes read from
 * JSON, plus a learn-more link. loadBarcodes builds the web service call that produces an
 * instance, and callers then pass each byte array to decodeBarcode to get a Bitmap for display.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebService;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HealthCardBarcodes implements Serializable {

    @SerializedName("VaccineBarcodes")
    private List<byte[]> vaccineBarcodes;

    @SerializedName("TestResultsBarcodes")
    private List<byte[]> testResultsBarcodes;

    @SerializedName("LearnMoreLink")
    private ResourceLink learnMoreLink;

    public List<byte[]> getVaccineBarcodes() {
        return vaccineBarcodes;
    }

    public List<byte[]> getTestResultsBarcodes() {
        return testResultsBarcodes;
    }

    public ResourceLink getLearnMoreLink() {
        return learnMoreLink;
    }

    /**
     * Decodes with RGB_565, which has no alpha and uses two bytes per pixel, and turns dithering
     * and density scaling off, so the bitmap keeps the source's pixel dimensions; data must be
     * non-null, and BitmapFactory returns null for bytes it cannot decode.
     */
    public static Bitmap decodeBarcode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Always passes true as the second argument to getHealthCardBarcodes. This method does not run
     * the returned WebService; as in InfectionControlViewModel, the caller attaches listeners and
     * calls run.
     */
    public static WebService<HealthCardBarcodes> loadBarcodes(PatientContext patientContext, boolean includeVaccineDetails, String vaccineProviderOid, boolean includeTestDetails, String testResultProviderOid) {
        InfectionControlWebService webService = InfectionControlWebService.get();
        return webService.getHealthCardBarcodes(patientContext, true, includeVaccineDetails, vaccineProviderOid, includeTestDetails, testResultProviderOid);
    }
}
