/*
 * One administered vaccine dose as sent by the server, with descriptive strings, a dose number and
 * two flags. InfectionControlStatus.countFullyReconciledVaccines counts the doses where both flags
 * are true. The administration date stays a server string until getAdministrationDate parses it.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class VaccineDose implements Serializable {

    @SerializedName("AdministrationDate")
    private String administrationDate;

    /**
     * Defaults to 0 if the JSON omits it.
     */
    @SerializedName("DoseNumber")
    private int doseNumber;

    @SerializedName("Name")
    private String name;

    @SerializedName("Manufacturer")
    private String manufacturer;

    @SerializedName("LotNumber")
    private String lotNumber;

    @SerializedName("Location")
    private String location;

    @SerializedName("GivenBy")
    private String givenBy;

    /**
     * Both flags default to false when absent, so a dose missing either flag is left out of the
     * fully-reconciled count.
     */
    @SerializedName("IsReconciled")
    private boolean reconciled;

    @SerializedName("IsHealthWalletSupported")
    private boolean healthWalletSupported;

    public Date getAdministrationDate() {
        return DateUtil.getDateFromServerDateFormat(administrationDate);
    }

    public int getDoseNumber() {
        return doseNumber;
    }

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public String getLocation() {
        return location;
    }

    public String getGivenBy() {
        return givenBy;
    }

    public boolean isReconciled() {
        return reconciled;
    }

    public boolean isHealthWalletSupported() {
        return healthWalletSupported;
    }
}
