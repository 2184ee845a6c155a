/*
 * Scored screening outcomes, codes 0 to 5, read by Gson from the annotated codes or resolved from
 * an int by fromValue.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

public enum ScreeningStatus {
    @SerializedName("0") NotScreened(0),
    @SerializedName("1") ScreenedLowRisk(1),
    @SerializedName("2") ScreenedMediumRisk(2),
    @SerializedName("3") ScreenedHighRisk(3),
    @SerializedName("4") ScreenedPositiveTest(4),
    @SerializedName("5") ScreenedNoScore(5);

    private int _value;

    ScreeningStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns null for any other code; no getter in these files substitutes a default for this
     * enum.
     */
    public static ScreeningStatus fromValue(int value) {
        for (ScreeningStatus status : ScreeningStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
