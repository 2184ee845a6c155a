/*
 * Maps the server's non-scored screening codes 0 to 5 to constants, through the annotations for
 * Gson and through fromValue for a plain int.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

/*
    Outcome of a screening that is not given a risk score.
 */
public enum NonScoredScreeningStatus {
    /**
     * Code 0 is also the fallback that the getters in InfectionControlStatus and
     * ScreeningSubmission return when the field is null.
     */
    @SerializedName("0") ScreenedError(0),
    @SerializedName("1") ScreenedNoSymptomsOrExposure(1),
    @SerializedName("2") ScreenedSymptoms(2),
    @SerializedName("3") ScreenedExposure(3),
    @SerializedName("4") ScreenedSymptomsAndExposure(4),
    @SerializedName("5") ScreenedNoRiskQuestions(5);

    private int _value;

    NonScoredScreeningStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns null for codes outside 0..5, such as 6.
     */
    public static NonScoredScreeningStatus fromValue(int value) {
        for (NonScoredScreeningStatus status : NonScoredScreeningStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
