/*
 * Vaccination progress codes 0 to 4, read by Gson through the annotations or by fromValue from an
 * int.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

public enum VaccineStatus {
    @SerializedName("0") NotStarted(0),
    @SerializedName("1") InProgress(1),
    @SerializedName("2") Completed(2),
    @SerializedName("3") Unknown(3),
    @SerializedName("4") Hidden(4);

    private int _value;

    VaccineStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns null for codes outside 0..4.
     */
    public static VaccineStatus fromValue(int value) {
        for (VaccineStatus status : VaccineStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    /**
     * True for InProgress and Completed only; NotStarted, Unknown and Hidden all give false.
     */
    public boolean isStarted() {
        return this == InProgress || this == Completed;
    }
}
