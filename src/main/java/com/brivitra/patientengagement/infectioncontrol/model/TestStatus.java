/*
 * Test outcome codes 0 to 3 for Gson and fromValue; isResulted separates final outcomes from
 * Unknown and Pending.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

public enum TestStatus {
    @SerializedName("0") Unknown(0),
    @SerializedName("1") Detected(1),
    @SerializedName("2") NotDetected(2),
    @SerializedName("3") Pending(3);

    private int _value;

    TestStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns null for codes outside 0..3, such as 4.
     */
    public static TestStatus fromValue(int value) {
        for (TestStatus status : TestStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    /**
     * True for codes 1 and 2 only.
     */
    public boolean isResulted() {
        return this == Detected || this == NotDetected;
    }
}
