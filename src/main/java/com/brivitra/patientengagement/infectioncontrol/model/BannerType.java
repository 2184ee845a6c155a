/*
 * Enumerates the banner variants the server can attach to a health card section. Gson maps each
 * JSON code "0" to "5" to a constant through its annotation, and fromValue does the same lookup
 * from a plain int, so both paths agree.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.google.gson.annotations.SerializedName;

public enum BannerType {
    @SerializedName("0") NoBanner(0),
    @SerializedName("1") OrgUnsupportedBanner(1),
    @SerializedName("2") AllUnavailableBanner(2),
    @SerializedName("3") SomeUnavailableBanner(3),
    @SerializedName("4") AllUnreconciledBanner(4),
    @SerializedName("5") SomeUnreconciledBanner(5);

    private int _value;

    BannerType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * True only for the two partial variants, codes 3 and 5; NoBanner and the org-unsupported and
     * "all" variants return false.
     */
    public boolean isPartialGeneration() {
        return this == SomeUnavailableBanner || this == SomeUnreconciledBanner;
    }

    /**
     * Linear scan over the six constants; an int outside 0..5, such as 7, yields null rather than
     * a default, so callers must handle null.
     */
    public static BannerType fromValue(int value) {
        for (BannerType status : BannerType.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
