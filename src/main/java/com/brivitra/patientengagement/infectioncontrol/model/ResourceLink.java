/*
 * A named link read from JSON, used for the health wallet, learn-more and resource list entries;
 * each field stays null if absent.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceLink implements Serializable {

    @SerializedName("Name")
    private String name;

    @SerializedName("URL")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
