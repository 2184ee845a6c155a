/*
 * Identifies the vaccine PDF and its generation stage.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VaccinePdfInfo implements Serializable {

    /**
     * Gson builds the object through its default constructor, so these initial values remain when
     * the JSON omits a field; an explicit JSON null replaces them.
     */
    @SerializedName("DocumentID")
    private String documentId = "";

    @SerializedName("DocumentStatus")
    private PdfDocumentStatus documentStatus = PdfDocumentStatus.DocumentNotGenerated;

    public String getDocumentId() {
        return documentId;
    }

    public PdfDocumentStatus getDocumentStatus() {
        return documentStatus;
    }
}
