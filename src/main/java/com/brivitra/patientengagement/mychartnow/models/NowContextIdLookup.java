/*
 * Maps fixed upper-case ids to the kinds of stay, with a case-insensitive lookup that returns null
 * when nothing matches.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * The kinds of hospital stay a patient's now-context id names.
 */
public enum NowContextIdLookup {
    Inpatient("INPATIENT"),
    Emergency("EMERGENCY"),
    Observation("OBSERVATION");

    private final String _id;

    NowContextIdLookup(String id) {
        _id = id;
    }

    /**
     * returns the value whose id matches the given one, ignoring case; null for a blank or unknown id
     */
    public static NowContextIdLookup getValueFromString(String id) {
        // A null or whitespace-only id returns before the loop, so it can never match a constant.
        if (StringUtils.isNullOrWhiteSpace(id)) {
            return null;
        }
        for (NowContextIdLookup value : values()) {
            // equalsIgnoreCase makes "inpatient" and "INPATIENT" both give Inpatient; the first
            // match in declaration order wins.
            if (value._id.equalsIgnoreCase(id)) {
                return value;
            }
        }
        return null;
    }
}
