/*
 * Stages of the vaccine PDF, codes 0 to 2, used both by Gson and by fromValue.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

public enum PdfDocumentStatus {
    @SerializedName("0") DocumentNotGenerated(0),
    @SerializedName("1") GeneratingDocument(1),
    @SerializedName("2") DocumentGenerated(2);

    private int _value;

    PdfDocumentStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * An unmatched code such as 3 returns null.
     */
    public static PdfDocumentStatus fromValue(int value) {
        for (PdfDocumentStatus status : PdfDocumentStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
