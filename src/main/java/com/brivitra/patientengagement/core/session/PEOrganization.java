/*
 * Read from data by Gson through the private no-argument constructor and passed between components
 * as a Parcelable. Features are parcelled as their enum names and rebuilt with valueOf, so a name
 * with no matching constant makes unparcelling throw IllegalArgumentException.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization built from data (read by Gson).
 */
public class PEOrganization implements IPEOrganization, Parcelable {

    private String identifier;
    private String brandName;
    private String serverUrl;
    /**
     * Initialized here, so the list exists both on Gson's path through the private constructor and
     * for the parcel constructor, which adds to it.
     */
    private List<SupportedFeature> features = new ArrayList<>();
    private PETheme theme;

    /**
     * Gson can use this no-argument constructor, which runs the field initializers above.
     */
    private PEOrganization() {
    }

    protected PEOrganization(Parcel in) {
        identifier = in.readString();
        brandName = in.readString();
        serverUrl = in.readString();
        // createStringArrayList reads the list that writeStringList wrote, and each name maps back
        // to its constant.
        for (String feature : in.createStringArrayList()) {
            features.add(SupportedFeature.valueOf(feature));
        }
        // Uses PETheme's class loader to unmarshal the theme; a theme written as null reads back
        // as null.
        theme = in.readParcelable(PETheme.class.getClassLoader());
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getMyChartBrandName() {
        return brandName;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // A linear search of the list, so duplicate entries in the data do no harm.
        return features.contains(feature);
    }

    @Override
    public IPETheme getTheme() {
        return theme;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the parcel constructor.
        dest.writeString(identifier);
        dest.writeString(brandName);
        dest.writeString(serverUrl);
        List<String> names = new ArrayList<>();
        for (SupportedFeature feature : features) {
            names.add(feature.name());
        }
        dest.writeStringList(names);
        dest.writeParcelable(theme, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PEOrganization> CREATOR = new Creator<PEOrganization>() {
        @Override
        public PEOrganization createFromParcel(Parcel in) {
            return new PEOrganization(in);
        }

        @Override
        public PEOrganization[] newArray(int size) {
            return new PEOrganization[size];
        }
    };
}
