/*
 * One earlier screening answer from the status response's history list, with both scored and
 * non-scored outcomes. The date stays a server string until getAnswerDate parses it.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ScreeningSubmission implements Serializable {

    @SerializedName("AnswerID")
    private String answerId;

    @SerializedName("AnswerDateISO")
    private String answerDateIso;

    @SerializedName("ScreeningStatus")
    private ScreeningStatus screeningStatus;

    @SerializedName("NonScoredScreeningStatus")
    private NonScoredScreeningStatus nonScoredScreeningStatus;

    @SerializedName("ScreeningStatusDescription")
    private String screeningStatusDescription;

    @SerializedName("ScreeningEpicHttp")
    private String screeningEpicHttp;

    public ScreeningStatus getScreeningStatus() {
        return screeningStatus;
    }

    /**
     * Replaces a missing value with ScreenedError, matching InfectionControlStatus, so this never
     * returns null; getScreeningStatus has no such default.
     */
    public NonScoredScreeningStatus getNonScoredScreeningStatus() {
        return nonScoredScreeningStatus == null ?
                NonScoredScreeningStatus.ScreenedError : nonScoredScreeningStatus;
    }

    /**
     * Parsed through DateUtil on every call; nothing is stored.
     */
    public Date getAnswerDate() {
        return DateUtil.getDateFromServerDateFormat(answerDateIso);
    }

    public String getScreeningEpicHttp() {
        return screeningEpicHttp;
    }
}
