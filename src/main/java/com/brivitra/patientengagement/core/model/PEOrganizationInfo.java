/*
 * Carries an organization's ID, name and external flag, filled by Gson from the server's field
 * names and passed between components as a Parcelable. The parcel holds the fields in a fixed
 * order: ID, name, then the flag as an int.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The organization that a record comes from; external when it is not the patient's own.
 */
public class PEOrganizationInfo implements Parcelable, Serializable {

    @SerializedName("OrganizationID")
    private String _organizationID;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("IsExternal")
    private boolean _isExternal;

    /**
     * Reads in the order writeToParcel writes; changing one side alone shifts every field that
     * follows.
     */
    protected PEOrganizationInfo(Parcel in) {
        _organizationID = in.readString();
        _organizationName = in.readString();
        // Any nonzero int reads as true, and writeToParcel writes only 1 or 0.
        _isExternal = in.readInt() != 0;
    }

    public String getOrganizationID() {
        return _organizationID;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    public boolean isExternal() {
        return _isExternal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationID);
        dest.writeString(_organizationName);
        dest.writeInt(_isExternal ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable's factory; it only calls the protected constructor or makes an array.
     */
    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };
}
