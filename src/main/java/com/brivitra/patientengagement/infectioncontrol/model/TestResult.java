/*
 * One entry in the status response's supporting test results. Its status drives
 * InfectionControlStatus.hasResultedTest, and the result date is parsed on demand through
 * DateUtil.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TestResult implements Serializable {

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * Null when the JSON code is missing or unknown; hasResultedTest then treats the entry as
     * unresulted.
     */
    @SerializedName("Status")
    private TestStatus status;

    @SerializedName("OrderingProviderId")
    private String orderingProviderId;

    @SerializedName("OrderingProviderName")
    private String orderingProviderName;

    @SerializedName("ResultDate")
    private String resultDate;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo organizationInfo;

    @SerializedName("IsHealthWalletSupported")
    private boolean healthWalletSupported;

    public String getId() {
        return id;
    }

    public TestStatus getStatus() {
        return status;
    }

    /**
     * Parses the raw string on each call; no Date is stored.
     */
    public Date getResultDate() {
        return DateUtil.getDateFromServerDateFormat(resultDate);
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public String getOrderingProviderName() {
        return orderingProviderName;
    }
}
