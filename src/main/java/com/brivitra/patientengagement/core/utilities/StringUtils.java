/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.brivitra.patientengagement.core.utilities;

public class StringUtils {

    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
