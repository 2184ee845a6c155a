/*
 * Response wrapper holding a single VaccinePdfInfo under the "VaccinePdfInfo" key.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VaccinePdfResult implements Serializable {

    @SerializedName("VaccinePdfInfo")
    private VaccinePdfInfo vaccinePdfInfo;

    public VaccinePdfInfo getVaccinePdfInfo() {
        return vaccinePdfInfo;
    }
}
